package util

import org.json.JSONObject

/**
 * The display address of a place JSON as the ride site's URL takes it (addressLine1, then
 * addressLine2), or null when there is none.
 */
fun decode(placeJson: String?): String? {
    if (placeJson.isNullOrBlank()) return null
    val place = try { JSONObject(placeJson) } catch (e: Exception) { return null }
    val address = listOf(place.optString("addressLine1"), place.optString("addressLine2"))
        .map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" - ")
    return address.ifEmpty { null }
}
