package album.view

/**
 * date is fixed once built; start and end (adapter positions of its first and last image) can change afterwards.
 */
class DateRange(
    val date: String,
    var start: Int,
    var end: Int
)
