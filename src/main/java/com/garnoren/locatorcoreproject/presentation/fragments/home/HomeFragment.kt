/*
 * Hosts the home screen's four buttons, which dispatch HomeAction values to HomeViewModel, and
 * navigates when a rendered state's navEvent carries a known destination id. When the view is
 * created, it requests storage permissions through the generated permission check, gets the view
 * model, and wires the state observer and click listeners. On every resume, it reads the EULA flag
 * from default shared preferences and sends the user to the EULA screen until that flag is true.
 */
package com.garnoren.locatorcoreproject.presentation.fragments.home

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager

import com.google.android.material.button.MaterialButton
import com.garnoren.locatorcoreproject.R
import com.garnoren.locatorcoreproject.presentation.fragments.eula.EulaFragmentDirections

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher uses this annotation to generate getAppPermissionsWithPermissionCheck,
 * which onViewCreated calls.
 */
@RuntimePermissions
class HomeFragment : Fragment() {

    private lateinit var viewModel: HomeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * PermissionsDispatcher runs this only after both storage permissions are granted. Asking for
     * them is the whole effect wanted here.
     */
    @SuppressLint("MissingPermission")
    @NeedsPermission(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    fun getAppPermissions() {
        // nothinig to do here.
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getAppPermissionsWithPermissionCheck()

        // Scoped to this fragment, so the same view model and its state outlive a recreated view.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        // Observed with the view as lifecycle owner, so a view created again on return does not add
        // to the observers. Null states are skipped rather than rendered.
        viewModel.observableState.observe(viewLifecycleOwner, Observer { state ->

            if (state != null) {
                renderState(state)
            }
        })


        // Each button only dispatches an action. Navigation happens later in renderState, when the
        // resulting state arrives.
        requireView().findViewById<MaterialButton>(R.id.bNewTicket).setOnClickListener {
            viewModel.dispatch(HomeAction.OpenNewJobScreen)
        }
        requireView().findViewById<MaterialButton>(R.id.bTicketHistory).setOnClickListener {
            viewModel.dispatch(HomeAction.OpenJobHistoryScreen)
        }
        requireView().findViewById<MaterialButton>(R.id.bReceiveDataOnly).setOnClickListener {
            viewModel.dispatch(HomeAction.ReceiveDataOnlyScreen)
        }

        requireView().findViewById<MaterialButton>(R.id.bUnassignedData).setOnClickListener {
            viewModel.dispatch(HomeAction.LocatorData)
        }
    }

    /**
     * The check runs on every resume rather than once, so coming back from the EULA screen without
     * accepting leads there again.
     */
    override fun onResume() {
        super.onResume()

        checkIfEulaAccepted()
    }

    private fun checkIfEulaAccepted() {

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A missing key reads as false. The nullable result is compared with true, so null also
        // counts as not accepted.
        var isEulaAmendmentAccepted = prefs?.getBoolean(getString(R.string.eula_accepted), false)

        if (isEulaAmendmentAccepted != true) {

            val directions = EulaFragmentDirections.actionHomescreenToEulaFragment(alreadyAccepted = false)
            val navController =
                Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
            navController.navigate(directions)
        }

    }

    /**
     * Observes the state's own navEvent with the view lifecycle and maps a destination id to the
     * matching navigation action. The when has no else branch, so null or any other id does
     * nothing.
     */
    private fun renderState(state: HomeState) {

        state.navEvent.observe(viewLifecycleOwner, Observer {
            when (it) {
                // The value matched here is the destination id posted by the view model, while
                // navigate is given the action id leading to it.
                R.id.newJobFragment -> {
                    val navController =
                        Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
                    navController.navigate(R.id.action_homescreenToNewJobFragment)
                }

                R.id.jobHistoryFragment -> {
                    val navController =
                        Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
                    navController.navigate(R.id.action_homescreenFragment_to_jobHistoryFragment)
                }

                R.id.sendAllFragment -> {
                    val navController =
                        Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
                    navController.navigate(R.id.action_homescreenToSendAllDataFragment)
                }

                R.id.locatorDataFragment -> {
                    val navController =
                        Navigation.findNavController(requireActivity(), R.id.nav_host_parent)
                    navController.navigate(R.id.action_homescreenToLocatorDataFragment)
                }
            }
        })
    }
}
