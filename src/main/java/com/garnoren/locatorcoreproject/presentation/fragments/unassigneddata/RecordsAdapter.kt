/*
 * Fills each row of a record list with a selection tick, GPS coordinates read from the record's
 * JSON content, a numbered title, and its date and time. Tapping a row toggles that record's
 * selection. Selection is kept in two places that must change together: the isSelected flag on
 * each RecordModel in the shared records list, and the set of databaseId values in
 * viewModel.selectedItems. selectAllItems marks every record, replaces the id set and redraws all
 * rows.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.unassigneddata

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.DateTimeUtils
import com.garnoren.locatorcoreproject.domain.models.RecordModel

class RecordsAdapter(private val records: ArrayList<RecordModel>, val viewModel: LocatorDataViewModel) :
    RecyclerView.Adapter<RecordsAdapter.RecordViewHolder>() {

    /**
     * One Gson instance serves every bind, so no parser is created per row.
     */
    val gson = Gson()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val view =
            LayoutInflater.from(parent.context!!)
                .inflate(R.layout.list_item_record, parent, false)
        val recordViewHolder = RecordViewHolder(view)
        recordViewHolder.view.isLongClickable = true
        return recordViewHolder
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        val ivSelected = holder.view.findViewById<ImageView>(R.id.ivSelected)

        // Rows are recycled, so the tick is set to visible or gone on every bind and never left
        // from an earlier record.
        ivSelected.visibility = if (records[position].isSelected) View.VISIBLE else View.GONE

        //setting GPS data
        val content = records[position].content
        // When content is null, none of the three GPS views is set in this bind.
        if (content != null) {
            // Content must be a JSON object holding numeric "lat" and "lon" keys, for example
            // {"lat":52.1,"lon":4.3}.
            val jsonObject = gson.fromJson(content, JsonObject::class.java)
            val coordinates = LatLng(jsonObject["lat"].asDouble, jsonObject["lon"].asDouble)
            // A zero in either coordinate counts as no fix: lat 0.0 with lon 4.3 shows the
            // not-available icon and text.
            if (coordinates.latitude != 0.0 && coordinates.longitude != 0.0) {
                holder.view.findViewById<ImageView>(R.id.ivGpsDataAvailable).visibility =
                    View.VISIBLE
                holder.view.findViewById<ImageView>(R.id.ivGpsDataNotAvailable).visibility =
                    View.INVISIBLE
                // %.6f rounds to six decimals (52.123456789 becomes 52.123457) and follows the
                // default locale's decimal separator.
                holder.view.findViewById<TextView>(R.id.tvGpsData)!!.text =
                    String.format(
                        "GPS coordinates: %.6f / %.6f",
                        coordinates.latitude,
                        coordinates.longitude
                    )
            } else {
                holder.view.findViewById<ImageView>(R.id.ivGpsDataAvailable).visibility =
                    View.INVISIBLE
                holder.view.findViewById<ImageView>(R.id.ivGpsDataNotAvailable).visibility =
                    View.VISIBLE
                holder.view.findViewById<TextView>(R.id.tvGpsData)!!.text =
                    "GPS coordinates not available"
            }
        }
        holder.view.isLongClickable = true
        holder.view.isClickable = true

        // The listener uses the position passed to this bind.
        holder.view.setOnClickListener {
            if (records[position].isSelected) {
                // Copies the current set, or starts empty when it is null, removes this id and
                // assigns the copy back, so the stored set is never changed in place.
                val tempSet = mutableSetOf<Long>()
                tempSet.addAll(viewModel.selectedItems.value ?: mutableSetOf())
                tempSet.remove(records[position].databaseId)
                viewModel.selectedItems.value = tempSet
                // Clearing the model flag as well keeps the tick correct when this row is bound
                // again.
                records[position].isSelected = false
                ivSelected.visibility = View.GONE
            } else {
                ivSelected.visibility = View.VISIBLE
                records[position].isSelected = true

                val tempSet = mutableSetOf<Long>()
                tempSet.addAll(viewModel.selectedItems.value ?: mutableSetOf())
                tempSet.add(records[position].databaseId)
                viewModel.selectedItems.value = tempSet
            }

        }

        // Uses the zero-based adapter position, so the first row reads "Record 0.".
        holder.view.findViewById<TextView>(R.id.tvRecordTitle)!!.text =
            String.format("Record %d.", position)
        val date = records[position].date
        holder.view.findViewById<TextView>(R.id.tvRecordDate)!!.text =
            String.format("Date: %s", DateTimeUtils.resolveDate(date, holder.view.context))
        holder.view.findViewById<TextView>(R.id.tvRecordTime)!!.text =
            String.format("Time: %s", DateTimeUtils.resolveTime(records[position].time))

    }

    /**
     * Replaces the selected set with the ids of this list only, dropping any other ids, then
     * rebinds every row so all ticks show.
     */
    fun selectAllItems() {
        val tempSet = mutableSetOf<Long>()
        records.forEach {
            it.isSelected = true
            tempSet.add(it.databaseId)
        }
        viewModel.selectedItems.value = tempSet
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return records.size
    }

    class RecordViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
