package eu.lordarix.holdemlabtwo.manager

import android.content.Context

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.predefinedranges.PredefinedFolder
import eu.lordarix.holdemlabtwo.model.predefinedranges.PredefinedItem
import eu.lordarix.holdemlabtwo.model.predefinedranges.PredefinedRange

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the predefined ranges shipped in res/raw/predefined_ranges.json: a list of folders, each
 * with a name and items. An item with items of its own is a folder; any other item is a range with
 * its name, hands number and range string in the old 't'/'f' format.
 */
class PredefinedRangesManager(val context: Context) {

    fun getPredefinedData(): List<PredefinedFolder> {
        val json = context.resources.openRawResource(R.raw.predefined_ranges).bufferedReader().use { it.readText() }
        val folders = JSONArray(json)
        return (0 until folders.length()).map { getFolder(folders.getJSONObject(it)) }
    }

    private fun getFolder(folder: JSONObject): PredefinedFolder {
        val items = folder.getJSONArray("items")
        return PredefinedFolder(folder.getString("name"), (0 until items.length()).map { getItem(items.getJSONObject(it)) })
    }

    private fun getItem(item: JSONObject): PredefinedItem =
        if (item.has("items")) getFolder(item)
        else PredefinedRange(item.getString("name"), item.getInt("hands"), item.getString("range"))
}
