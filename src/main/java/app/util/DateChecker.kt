/*
 * Compares dates stored as day-month-year strings. getToday writes the current date using
 * Calendar's zero-based month. isDateExpired parses two such strings through normalizeDate and a
 * dd-MM-yyyy SimpleDateFormat, then compares their times in milliseconds.
 */
package app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateChecker {
    private val separator = "-"
    private val dateFormat = "dd-MM-yyyy"

    /**
     * A null calendar on either side counts as changed. With equals true, any difference counts;
     * with equals false, only a current time later than the saved time counts.
     */
    private fun isDateChanged(saved: Calendar?, current: Calendar?, equals: Boolean): Boolean {
        return (current == null || saved == null ||
                (if (equals) (current.timeInMillis != saved.timeInMillis) else (current.timeInMillis > saved.timeInMillis)))
    }

    /**
     * An unparsable string yields null, including the empty string returned by normalizeDate.
     * isDateExpired then reports that null as a change.
     */
    private fun parseDate(date: String): Calendar? {
        return try {
            val appDate = normalizeDate(date)
            val appSimpleDateFormat = SimpleDateFormat(dateFormat, Locale.ENGLISH)
            val appCalendar = Calendar.getInstance()
            appCalendar.time = appSimpleDateFormat.parse(appDate)
            appCalendar
        } catch (e: ParseException) {
            null
        }
    }

    // Raises the month part by one (getToday writes Calendar's months from 0, MM counts from 1); returns an empty string unless there are exactly three parts
    private fun normalizeDate(date: String): String {
        val dateArray = date.split(separator).toTypedArray()
        return if (dateArray.size == 3) {
            (dateArray[0] + separator + (dateArray[1].toInt() + 1).toString()
                    + separator + dateArray[2])
        } else {
            ""
        }
    }

    fun isDateExpired(savedDate: String, today: String, equals: Boolean): Boolean {
        return isDateChanged(parseDate(savedDate), parseDate(today), equals)
    }

    /**
     * Fields are not zero-padded, and the month is zero-based. For the fifth of March the text
     * starts "5-2-", and parseDate later turns the 2 back into 3.
     */
    fun getToday(): String {
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)
        return day.toString() + separator + month.toString() + separator + year
    }
}
