/*
 * Binds paged job records into list rows, each with buttons to open the map, export and share, or
 * delete the job. onBindViewHolder parses the job's metadata JSON into a map filtered by the
 * metadata config, formats it for display and calls bindTo, which wires the buttons. Sharing runs
 * in stages. The format dialog's OK handler starts observing the job's records and stores the
 * chosen format, reference, metadata and map on the holder. incomingData reads those fields when
 * records arrive, looks up the job, writes the export file, hands it to email and then stops
 * observing, so the holder's fields are state shared between the dialog and the observer.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.jobhistory

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.garnoren.highaccuracygps.core.arch.Utils
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.FileUtils
import com.garnoren.locatorcoreproject.core.utils.GpsSourceUtil
import com.garnoren.locatorcoreproject.core.utils.buildAlertDialog
import com.garnoren.locatorcoreproject.core.utils.export.FileType
import com.garnoren.locatorcoreproject.core.utils.export.createFile
import com.garnoren.locatorcoreproject.data.models.entity.RecordEntity
import com.garnoren.locatorcoreproject.domain.models.ExportedPoint
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.models.MetadataConfig
import com.garnoren.locatorcoreproject.domain.usecase.job.DeleteJobUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.GetJobByReferenceUseCase
import com.garnoren.locatorcoreproject.domain.usecase.job.GetRecordsLiveDataByReference
import com.garnoren.locatorcoreproject.domain.usecase.metadata.SaveMetadataUseCase
import io.reactivex.functions.Action
import io.reactivex.observers.DisposableCompletableObserver
import org.json.JSONObject
import timber.log.Timber
import com.garnoren.locatorcoreproject.core.utils.showMultichoiceDialog

/**
 * ctx is passed to every holder and cast to Activity for dialogs and exports, so it must be an
 * Activity. lifeCycleowner scopes the records observers, and metadataConfig decides which metadata
 * keys are kept and how they are shown.
 */
class JobPagedAdapter(
    private val ctx: Context,
    private val lifeCycleowner: LifecycleOwner,
    private val viewModel: JobHistoryViewModel,
    private val metadataConfig: MetadataConfig
) : PagedListAdapter<JobModel, JobPagedAdapter.JobItemViewHolder>(JobModel.DIFF_CALLBACK) {

    /**
     * RecyclerView reuses holders, so the share fields below keep the values from the last share
     * on this holder until another share overwrites them.
     */
    class JobItemViewHolder(
        itemView: View,
        val ctx: Context,
        val viewModel: JobHistoryViewModel
    ) : RecyclerView.ViewHolder(itemView) {

        private val tvTicketReference: TextView = itemView.findViewById(R.id.tvTicketReference)
        private val tvMetadata: TextView = itemView.findViewById(R.id.tvMetadata)
        private val divider: View = itemView.findViewById(R.id.item_divider)
        private val bOpenMap: TextView = itemView.findViewById(R.id.bOpenMap)
        private val bShare: TextView = itemView.findViewById(R.id.bShare)
        private val bDeleteJob: TextView = itemView.findViewById(R.id.bDeleteJob)
        /**
         * The corrections are overwritten on each bind with the job's reference corrections and
         * are passed to createFile.
         */
        var latCorrection = 0.0
        var lonCorrection = 0.0
        /**
         * Stays null until the first share OK; incomingData does nothing while it is null.
         */
        var metadataMap: HashMap<*, *>? = null
        var fileFormat:FileType = FileType.KML
        var jobReference = ""
        var metadata:String = ""
        var sharedPrefs: SharedPreferences? = null
        var recordsLiveData: LiveData<List<RecordEntity>>? = null

        /**
         * Called from the share OK handler with the reference read from the metadata map, which is
         * an empty string when the map has no job_reference.
         */
        fun getJobLiveData(jobReference: String): LiveData<List<RecordEntity>> {
            return GetRecordsLiveDataByReference(jobReference).build()
        }

        /**
         * Fires on the records LiveData until an export has been handed to email. It looks up the
         * job, builds the export file in fileFormat and hands it to email, using the fields set by
         * the share dialog.
         */
        val incomingData: Observer<List<RecordEntity>> = object : Observer<List<RecordEntity>> {

            override fun onChanged(points: List<RecordEntity>?) {
                val gson = Gson()
                val gpsDefValue = GpsSourceUtil.GPS_AUTOMATIC
                // This local sharedPrefs shadows the holder field of the same name, and the holder
                // field is never assigned.
                val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx)

                // Falls back to GPS_AUTOMATIC when the preference is missing.
                val gpsSource = sharedPrefs?.getString(ctx.resources.getString(R.string.gps_source),gpsDefValue)?:gpsDefValue
                // If the map has no job_reference, nothing is exported and the observer stays
                // attached.
                metadataMap?.get("job_reference")?.let {
                    val useCase = GetJobByReferenceUseCase()
                    useCase.subscribe(GetJobByReferenceUseCase.Params(it.toString())) {  job ->
                        if (job.isNotEmpty()) {
                            // Only the first job returned for the reference supplies the reference
                            // point settings.
                            val referencePointPartOfJob = job[0].referencePointPartOfJob
                            val referencePointId = job[0].referencePointId
                            if (points != null) {
                                val exportedPoints = ArrayList<ExportedPoint>()

                                for (point in points) {
                                    // Each record's content must be JSON with numeric lat and lon;
                                    // a record lacking either makes asDouble fail on a null
                                    // element and throws.
                                    val contentJsonObj = gson.fromJson(point.content, JsonObject::class.java)
                                    val latLng =
                                        LatLng(
                                            contentJsonObj.get("lat").asDouble,
                                            contentJsonObj.get("lon").asDouble
                                        )
                                    // A point is flagged as the reference point when its record id
                                    // equals the job's referencePointId.
                                    exportedPoints.add(
                                        ExportedPoint(
                                            latLng,
                                            point.content,
                                            "",
                                            point.latitudeCorrection,
                                            point.longitudeCorrection,
                                            gpsSource,
                                            point.id == referencePointId,
                                            referencePointPartOfJob
                                        )
                                    )
                                }
                                // The field definitions for the export are reloaded from the
                                // bundled JSON on every export rather than taken from the
                                // adapter's metadataConfig.
                                val metadataDefinitionJson =
                                    FileUtils.loadFile("job_metadata_definition.json", (this@JobItemViewHolder.ctx as Activity).application)

                                val config = MetadataConfig.fromJsonConfig(metadataDefinitionJson)

                                // colorArg takes the utility_type field (first throws if it is
                                // absent), indexes its options by the stored utility_type index,
                                // defaulting to 0, and strips the '#'. For example, a stored "2"
                                // whose option color is "#FF0000" gives "FF0000".
                                metadataMap?.let {map ->


                                    val colorArg = config
                                        .fields
                                        .first {f -> f.id == "utility_type"  }
                                        .options[map.get("utility_type")?.toString()?.toInt()?:0].color.replace("#","")

                                    // The file is written under the external storage root using
                                    // the format, reference, metadata and corrections stored on
                                    // the holder.
                                    val file = createFile(config,exportedPoints, fileFormat, Environment.getExternalStorageDirectory(), jobReference,metadata,colorArg,(this@JobItemViewHolder.ctx as Activity).application,map,latCorrection, lonCorrection)
                                    Utils.sendEmail("",this@JobItemViewHolder.ctx as Activity, file)

                                    // Clears the job lookup subscription and stops observing the
                                    // records once this export has been handed to email.
                                    useCase.clear()
                                    recordsLiveData?.removeObserver(this)

                                }
                            }
                        }

                    }
                }

            }
        }

        /**
         * Called on every bind, so each call replaces the button listeners and corrections left by
         * the previous row bound to this holder.
         */
        fun bindTo(jobReferenceArg: String, metadataArg: String, map: HashMap<*,*>, ctx: Context, owner: LifecycleOwner, latCorrectionArg: Double, lonCorrectionArg: Double) {

            tvTicketReference.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            tvTicketReference.text = String.format("Job reference : %s ", jobReferenceArg)
            tvMetadata.text = metadataArg
            this.latCorrection = latCorrectionArg
            this.lonCorrection = lonCorrectionArg

            // The map is saved as JSON, and the screen switch is dispatched only after the save
            // completes.
            bOpenMap.setOnClickListener {
                SaveMetadataUseCase(JSONObject(map).toString()).build().subscribe(Action {
                    viewModel.dispatch(JobHistoryAction.OpenReceiveDataScreen)
                })
            }
            bShare.setOnClickListener {
                //Multichoice dialog
                val items = arrayOf(".kml", ".csv")

                // Declared before assignment so the button lambdas can refer to the dialog; they
                // read it only when clicked, after the assignment has run.
                var dialog: AlertDialog? = null
                dialog = showMultichoiceDialog(ctx as Activity,
                    "Select output format",
                    "",
                    items, "OK",
                    ctx.getString(R.string.button_cancel),
                    null,
                    {
                        //Do nothing here.
                    },
                    {
                        // -1 means no item is checked, so OK does nothing.
                        if(dialog?.listView?.checkedItemPosition == -1)
                            return@showMultichoiceDialog

                        //Start export functionality
                        val map_data = JSONObject(map).toString()
                        //Extract job reference from metadata

                        val data = Gson().fromJson(map_data, JsonObject::class.java)
                        // The reference is re-read from the JSON form of the map, giving an empty
                        // string when the key is missing.
                        val jobRef = data.get("job_reference")?.asString?:""
                        //Observe the records of this job reference

                        recordsLiveData = getJobLiveData(jobRef).also { it.observe(owner, incomingData) }

                       // Position 0 is ".kml"; any other checked position produces CSV.
                       fileFormat = if (dialog?.listView?.checkedItemPosition == 0) FileType.KML else FileType.CSV
                        jobReference = jobReferenceArg

                        this.metadata = metadataArg
                        this.metadataMap = map
                    },
                    {
                        dialog?.dismiss()
                    },
                    {

                    },
                    0)
                dialog?.show()
            }
            // On confirmation the job is deleted by reference; the outcome is only logged, and the
            // list itself is not refreshed here.
            bDeleteJob.setOnClickListener {
                var dialog:AlertDialog?= null
                dialog = buildAlertDialog(ctx,"Are you sure you want to delete this job?","",ctx.getString(R.string.button_ok),ctx.getString(R.string.button_cancel),{
                    DeleteJobUseCase().execute(DeleteJobObserver(),
                        DeleteJobUseCase.Params(jobReferenceArg))

                    dialog?.dismiss()
                },{
                    dialog?.dismiss()
                })
                dialog?.show()
            }
        }

        /**
         * Inner, so it is bound to this holder; both outcomes only write a debug log.
         */
        inner class DeleteJobObserver : DisposableCompletableObserver() {
            override fun onComplete() {
                Timber.d("Job deleted")
            }

            override fun onError(e: Throwable) {
                Timber.d("Error during deletion of job")
            }
        }

    }

    /**
     * Each holder gets the adapter's ctx, not parent.context, so the Activity casts in the holder
     * depend on the constructor argument.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_job, parent, false)
        return JobItemViewHolder(view, ctx,viewModel)
    }

    override fun onBindViewHolder(holder: JobItemViewHolder, position: Int) {
        // getItem can return null for a placeholder; the map is then built from "" (parsing fails,
        // giving an empty map) and bindTo is skipped, so the row keeps its previous views.
        val item = getItem(position)

        val map_data = item?.metadata ?: ""
        val map: HashMap<*,*> = convertJobDataToMap(map_data,metadataConfig)
        item?.let {
            holder.bindTo(it.reference, formatMetadata(map,metadataConfig), map,ctx,lifeCycleowner,it.referenceLatCorrection,it.referenceLonCorrection)
        }



    }

    /**
     * Keys come from a HashMap, so lines appear in hash order. Keys with no matching config field,
     * or with a type other than TEXT, BARCODE or SPINNER, are skipped. For example, a TEXT field
     * titled "site" holding "North" becomes "Site : North".
     */
    private fun formatMetadata(map: HashMap<*,*>, metadataConfig: MetadataConfig): String {
        val metadataDisplayString = StringBuilder()

        map.keys.forEach {
            metadataConfig.fields.find {f -> f.id == it.toString() }?.let {  field ->
                if(field.type == "TEXT" || field.type == "BARCODE") {
                    // A SPINNER value must be an integer string within the options range,
                    // otherwise toInt or the index throws.
                    metadataDisplayString.append(String.format("%s : %s\n", field.title.capitalize(), map[it.toString()]))
                }
                else if(field.type == "SPINNER") {
                    // Spinner values hold the index of the chosen option
                    metadataDisplayString.append(String.format("%s : %s\n", field.title.capitalize(), field.options[map[it.toString()].toString().toInt()].title))
                }
            }
        }

        return metadataDisplayString.toString()
    }

    /**
     * Keeps only the ids listed in the config that have non-blank values. For example,
     * {"job_reference":"A1","note":""} with config fields job_reference and note gives
     * {job_reference=A1}. Any exception is logged and the entries gathered so far are returned,
     * which is an empty map when the JSON is invalid.
     */
    private fun convertJobDataToMap(map_data: String, metadataConfig: MetadataConfig): HashMap<*,*> {
        val result = HashMap<String,String>()
        try {
            val jsonData = JSONObject(map_data)
            val map_data = Gson().fromJson<HashMap<String,String>>(jsonData.toString(), object : TypeToken<HashMap<String, String>>() {}.type)

            metadataConfig.fields.forEach {
                val data = map_data[it.id]
                if(!data.isNullOrBlank())
                    result[it.id] = data
            }

            Timber.d("map_data = %s", map_data)
        } catch (e: Exception) {
            Timber.d("Exception during parsing %s", e.localizedMessage)
        }

        return result
    }


}
