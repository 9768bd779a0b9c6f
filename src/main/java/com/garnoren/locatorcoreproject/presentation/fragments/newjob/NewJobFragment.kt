/*
 * Builds a job form at runtime and turns a valid submission into a saved job. onViewCreated reads
 * the field definitions, adds a label and an input per field, and keeps each input under its field
 * id. saveJob reads the inputs back in definition order, validates them, and hands the values to
 * the view model. Navigation is dispatched after the save and comes back through the state's
 * navEvent, which renderState handles.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.newjob

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation

import com.google.android.material.button.MaterialButton
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.FileUtils
import com.garnoren.locatorcoreproject.core.utils.hideKeyboard
import com.garnoren.locatorcoreproject.domain.models.FIELD_TYPE_BARCODE
import com.garnoren.locatorcoreproject.domain.models.FIELD_TYPE_CHOICE
import com.garnoren.locatorcoreproject.domain.models.Field
import com.garnoren.locatorcoreproject.domain.models.MetadataConfig

import org.json.JSONObject

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * Form for a new job's metadata, built from job_metadata_definition.json: TEXT and BARCODE fields
 * are text inputs, SPINNER fields a choice whose value is the option index. Opened with
 * selectedPoints (from Unassigned data), saving also moves those records to the new job.
 */
@RuntimePermissions
class NewJobFragment : Fragment() {

    private lateinit var viewModel: NewJobViewModel
    private lateinit var metadataConfig: MetadataConfig

    /**
     * The input of each field, by field id.
     */
    private val inputs = LinkedHashMap<String, View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_job, container, false)
    }

    /**
     * The body stays empty, as on the home screen: the request itself is the purpose.
     */
    @SuppressLint("MissingPermission")
    @NeedsPermission(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    fun getCameraPermission() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks for storage access on each view creation through the generated check. The form
        // below is built whether or not access is granted.
        getCameraPermissionWithPermissionCheck()

        viewModel = ViewModelProviders.of(this).get(NewJobViewModel::class.java)
        // The definition file is read again every time the view is created. The order of fields in
        // it sets the order of the form.
        metadataConfig = MetadataConfig.fromJsonConfig(
            FileUtils.loadFile("job_metadata_definition.json", requireActivity().application)
        )

        val form = view.findViewById<LinearLayout>(R.id.llMetadataFields)
        metadataConfig.fields.forEach { field ->
            form.addView(TextView(requireContext()).apply {
                // Mandatory fields get a trailing asterisk; for example, a title "depth" becomes
                // "Depth *".
                text = if (field.mandatory) "${field.title.capitalize()} *" else field.title.capitalize()
            })
            val input = createInput(field)
            // Keyed by field id, so if two fields share an id, both read back the later input.
            inputs[field.id] = input
            form.addView(input)
        }

        // A scanned code fills the barcode field.
        viewModel.barcodeResult.observe(viewLifecycleOwner, Observer { code ->
            metadataConfig.fields.firstOrNull { it.type == FIELD_TYPE_BARCODE }?.let {
                (inputs[it.id] as EditText).setText(code)
            }
        })

        viewModel.observableState.observe(viewLifecycleOwner, Observer { state ->
            if (state != null) renderState(state)
        })

        view.findViewById<MaterialButton>(R.id.bSaveJob).setOnClickListener { saveJob() }
    }

    private fun createInput(field: Field): View = when (field.type) {
        FIELD_TYPE_CHOICE -> Spinner(requireContext()).apply {
            // Option titles are listed in definition order, so the selected position is the option
            // index that gets saved.
            adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                field.options.map { it.title })
            tag = field.id
        }
        else -> EditText(requireContext()).apply {
            isSingleLine = true
            hint = field.title
            tag = field.id
        }
    }

    /**
     * Checks every field; a missing mandatory value or a regex mismatch shows on its field and
     * nothing is saved.
     */
    private fun saveJob() {
        val values = LinkedHashMap<String, String>()
        var isValid = true
        metadataConfig.fields.forEach { field ->
            val input = inputs.getValue(field.id)
            // A spinner always yields its position as text, for example "2". It is never empty, so
            // a mandatory choice passes the required check.
            val value = if (input is Spinner) input.selectedItemPosition.toString()
            else (input as EditText).text.toString().trim()
            val error = when {
                field.mandatory && value.isEmpty() -> getString(R.string.field_required)
                // The regex must match the whole trimmed value, and an empty optional value skips
                // the check. With the pattern [0-9]+, "12a" fails while "" passes.
                value.isNotEmpty() && !field.regex.isNullOrEmpty() && !Regex(field.regex).matches(value) ->
                    getString(R.string.field_invalid)
                else -> null
            }
            if (error != null) {
                (input as? EditText)?.error = error
                isValid = false
            }
            values[field.id] = value
        }
        if (!isValid) return

        hideKeyboard(requireContext())
        // Null when the fragment was opened without arguments.
        val selectedPoints = arguments?.let { NewJobFragmentArgs.fromBundle(it).selectedPoints }
        // Records are reassigned, and navigation dispatched, only after the metadata save
        // completes. saveRecords receives the same values serialised as a JSON string.
        viewModel.saveJobMetadata(values).subscribe {
            if (selectedPoints != null) {
                viewModel.saveRecords(JSONObject(values).toString(), ArrayList(selectedPoints.toList()))
            }
            // A survey starts tracking; a job made from unassigned records is only previewed.
            viewModel.dispatch(NewJobAction.OpenReceiveDataScreen(selectedPoints != null))
        }
    }

    private fun renderState(state: NewJobState) {
        // Each rendered state brings its own navEvent. Only a receiveDataFragment target
        // navigates, passing along whether the map opens in preview mode only.
        state.navEvent.observe(this, Observer {
            if (it == R.id.receiveDataFragment) {
                Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
                    .navigate(NewJobFragmentDirections.actionNewJobFragmentToReceiveDataFragment(state.mapPreviewModeOnly))
            }
        })
    }
}
