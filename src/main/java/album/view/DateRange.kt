package album.view

/**
 * date is fixed once built; count and position can change afterwards.
 */
class DateRange(
    val date: String,
    var count: Int,
    var position: Int
)
