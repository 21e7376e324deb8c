/*
 * Wraps an address-book record, which Factory can parse from JSON, and derives a display name and
 * an optional Birthday from it once at construction. Both are set in init blocks that Kotlin runs
 * in declaration order with the property initializers, so each property must be declared above the
 * block that sets it.
 */
package app.contact.model

import app.util.lunar.LunaDate
import com.google.gson.Gson
import com.cysanix.clink.libraries.contacts.AddressBook
import java.util.Date

class ContactInfo (
	val addressBook: AddressBook
) {
	class Birthday(
		val year: Int,
		val month: Int,
		val day: Int,
		val isLunar: Boolean
	)

	companion object Factory {
		/**
		 * Returns null when Gson yields no object; parse exceptions are not caught here and reach
		 * the caller.
		 */
		fun fromJson(json: String): ContactInfo? {
		    val abook : AddressBook? = Gson().fromJson(json, AddressBook::class.java)
			return abook?.let {
				ContactInfo(abook)
			}
		}
	}

	public var displayName: String = ""

	init {
		val _name = listOf(
			addressBook.name.nameprefix ?: "",
			addressBook.name.lastname ?: "",
			addressBook.name.middlename ?: "",
			addressBook.name.firstname ?: "",
			addressBook.name.namesuffix ?: "",
		)
		// Null and empty parts are dropped before joining, e.g. prefix null, last "Doe", middle
		// empty, first "Jane" gives "Doe Jane".
		displayName = _name.filter {
			it.isNotEmpty()
		}.joinToString(" ")
	}

	/**
	 * Declared above the init block that assigns it, so this null initializer runs first and
	 * cannot overwrite the parsed value.
	 */
	var birthday: Birthday? = null
	private set

	init {
		try {
			if(!addressBook.birthday.isNullOrEmpty()) {
				if(addressBook.islunar == true) {
					if (!addressBook.samsunglunarbirthday.isNullOrEmpty() && !addressBook.birthday.isNullOrEmpty()) {
						// The first eight characters are read as yyyyMMdd, so "19900315" gives
						// 1990, 3, 15; a short or non-numeric string throws, and the catch leaves
						// birthday null.
						val year = addressBook.birthday.substring(0, 4).toInt()
						val month = addressBook.birthday.substring(4, 6).toInt()
						val day = addressBook.birthday.substring(6, 8).toInt()
						birthday = Birthday(year, month, day, true)
					} else if (!addressBook.samsunglunarbirthday.isNullOrEmpty()) {
						val _yaer = addressBook.samsunglunarbirthday.substring(0, 4).toInt() - 1900
						val _month = addressBook.samsunglunarbirthday.substring(4, 6).toInt() - 1
						val day = addressBook.samsunglunarbirthday.substring(6, 8).toInt()
						val _date = Date(_yaer, _month, day)
						val luna = LunaDate.getYear(_date)
						birthday = Birthday(luna.year, luna.month, luna.day, true)
					} else if (!addressBook.birthday.isNullOrEmpty()) {
						if (addressBook.accountType == "com.pantech.phone") {
							//pantech
							val year = addressBook.birthday.substring(0, 4).toInt()
							val month = addressBook.birthday.substring(4, 6).toInt()
							val day = addressBook.birthday.substring(6, 8).toInt()
							birthday = Birthday(year, month, day, true)
						} else {
							// java.util.Date counts years from 1900 and months from zero, so
							// "19900315" becomes Date(90, 2, 15); the year, month and day of
							// LunaDate.getYear's result fill the Birthday.
							val _yaer = addressBook.birthday.substring(0, 4).toInt() - 1900
							val _month = addressBook.birthday.substring(4, 6).toInt() - 1
							val day = addressBook.birthday.substring(6, 8).toInt()
							val _date = Date(_yaer, _month, day)
							val luna = LunaDate.getYear(_date)
							birthday = Birthday(luna.year, luna.month, luna.day, true)
						}
					}
				} else {
					val year = addressBook.birthday.substring(0, 4).toInt()
					val month = addressBook.birthday.substring(4, 6).toInt()
					val day = addressBook.birthday.substring(6, 8).toInt()
					birthday = Birthday(year, month, day, false)
				}
			}
		} catch (e: Exception) {
			// a malformed birthday leaves it unset
		}
	}
}
