/*
 * Shows a paged list of jobs and opens the receive-data screen when the view model's state carries
 * that destination id. The view model is fetched in onCreateView so that onViewCreated can
 * subscribe to its state. Each resume reloads the metadata definition, builds and attaches a new
 * adapter, and observes the paged list again. A progress bar shows until a list arrives, and each
 * list either fills the recycler view or is replaced by an empty-state view.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.jobhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.core.utils.FileUtils
import com.garnoren.locatorcoreproject.domain.models.JobModel
import com.garnoren.locatorcoreproject.domain.models.MetadataConfig
import com.garnoren.locatorcoreproject.presentation.fragments.receivedata.ReceiveDataFragmentDirections
import kotlinx.android.synthetic.main.fragment_job_history.view.*

class JobHistoryFragment : Fragment() {

    private lateinit var adapter: JobPagedAdapter
    // Assigned in onCreateView; reading it before then throws.
    lateinit var viewModel: JobHistoryViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so repeated calls return the same instance for it.
        viewModel = ViewModelProviders.of(this).get(JobHistoryViewModel::class.java)
        return inflater.inflate(R.layout.fragment_job_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.observableState.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                renderState(it)
            }
        })
    }

    fun renderState(state: JobHistoryState){
        state.navEvent.observe(viewLifecycleOwner, Observer { navId ->
            if ( navId != null ){
                // Only the receive-data id is handled and any other id is ignored; the target
                // opens with preview-only set to true.
                when ( navId ){
                    R.id.receiveDataFragment -> {
                        val directions = ReceiveDataFragmentDirections
                            .actionJobHistoryFragmentToReceiveDataFragment(true)
                        Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
                            .navigate(directions)
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The definition file is read and parsed again on every resume, before the adapter that
        // takes it is built.
        val metadataDefinitionJson = FileUtils.loadFile(
            "job_metadata_definition.json", requireActivity().application
        )
        val metadataConfig = MetadataConfig.fromJsonConfig(
            metadataDefinitionJson
        )
        adapter = JobPagedAdapter(requireContext(), this, viewModel, metadataConfig)
        // The adapter must be assigned before initViews runs, because initViews attaches it to the
        // recycler view.
        initViews()
        requireView().pbDatabaseLoading.visibility = View.VISIBLE
        // The observer of an earlier resume goes first, so each emission is rendered once.
        viewModel.jobPagedList.removeObservers(this)
        viewModel.jobPagedList.observe(this, Observer { pagedList ->
            if (pagedList != null) render(pagedList)
            // The progress bar is hidden on every emission, including a null one.
            requireView().pbDatabaseLoading.visibility = View.GONE
        })
    }

    private fun render(pagedJobList: PagedList<JobModel>) {
        adapter.submitList(pagedJobList)
        // An empty list hides the recycler view and shows the no-data view; a non-empty list does
        // the reverse.
        if (pagedJobList.isEmpty()) {
            requireView().rvJobHistory.visibility = View.GONE
            requireView().noDataFound.visibility = View.VISIBLE
        } else {
            requireView().rvJobHistory.visibility = View.VISIBLE
            requireView().noDataFound.visibility = View.GONE
        }
    }

    private fun initViews() {
        requireView().rvJobHistory.layoutManager = LinearLayoutManager(requireContext())
        requireView().rvJobHistory.adapter = adapter
        adapter.notifyDataSetChanged()
    }

}
