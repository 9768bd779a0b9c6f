/*
 * Android UI helpers that share no state except the notification channel id. They turn a vector
 * drawable into an optionally tinted map marker, hide the soft keyboard, send the user to the home
 * screen, build dialogs and create a service notification. Each function is called on its own.
 * Dialog dismissal differs: the button-taking alert builder keeps the dialog open when confirm is
 * clicked, while the choice dialog uses standard auto-dismissing buttons.
 */
package com.garnoren.locatorcoreproject.core.utils

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.inputmethod.InputMethodManager

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.garnoren.locatorcoreproject.R

/**
 * Renders the drawable into a bitmap of its intrinsic size, so a 24x24 drawable becomes a 24x24
 * ARGB_8888 marker image. The `!!` throws if the resource cannot be loaded.
 */
fun Context.bitmapDescriptorFromVector(
    @DrawableRes vectorResId: Int,
    @ColorInt color: Int? = null
): BitmapDescriptor {
    val drawable = ContextCompat.getDrawable(this, vectorResId)!!
    // Bounds must match the bitmap size, otherwise the drawable draws into an empty area and the
    // marker stays blank.
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    // SRC_ATOP keeps the drawable's alpha shape but replaces its colours with `color`. A null
    // `color` leaves the original colours.
    color?.let { drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) }
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth,
        drawable.intrinsicHeight,
        Bitmap.Config.ARGB_8888
    )
    drawable.draw(Canvas(bitmap))
    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

/**
 * Does nothing if the fragment has no view yet or the view is not attached to a window. The root
 * view's token closes the keyboard no matter which view has focus.
 */
fun Fragment.hideKeyboard(context: Context) {
    val view = this.view
    view?.rootView?.windowToken?.let {
        val imm = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.hideSoftInputFromWindow(it, 0)
    }
}

/**
 * Brings the home screen to the front without finishing the calling activity, so the app only
 * moves to the background.
 */
fun openAppLauncher(activity: Activity) {
    Intent(Intent.ACTION_MAIN).also {
        it.addCategory(Intent.CATEGORY_HOME)
        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(it)
    }
}

/**
 * The dialog is not cancelable, so Back or an outside tap cannot close it. Each button is added
 * only when its title is non-null.
 */
fun buildAlertDialog(
    context: Context,
    title: String, message: String, positiveButtonTitle: String?, negativeButtonTitle: String?,
    onPositiveButtonClicked: () -> Unit, onNegativeButtonClicked: () -> Unit
): AlertDialog {
    val alertDialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setCancelable(false)
    // The empty listener just makes the positive button exist, so the show listener below can take
    // it over.
    positiveButtonTitle?.let { alertDialog.setPositiveButton(it) { _, _ -> } }
    // The negative button keeps the default behaviour: the dialog is dismissed after the callback
    // runs.
    negativeButtonTitle?.let { alertDialog.setNegativeButton(it) { _, _ -> onNegativeButtonClicked() } }

    // Clicking confirm leaves the dialog open, so onPositiveButtonClicked must dismiss it itself.
    return alertDialog.create().also {
        // The positive button's own listener is replaced so that clicking it doesn't dismiss the dialog
        it.setOnShowListener { _ ->
            val button = it.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener { onPositiveButtonClicked() }
        }
    }
}

/**
 * Cancelable dialog with no buttons; the caller must show it.
 */
fun buildAlertDialog(context: Context, title: String, message: String): AlertDialog {
    val alertDialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
    return alertDialog.create()
}

val CHANNEL_ID = "RD_MANAGER_CHANNEL"
/**
 * On API 26 and above, registers the channel before building the notification, because Android
 * requires the channel to exist first. Older versions get null, so callers must handle a missing
 * notification.
 */
fun createServiceNotification(context: Context): Notification? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel =
            NotificationChannel(CHANNEL_ID, "RD Map", NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = "RD Map"
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_locator_icon)
            .setStyle(
                NotificationCompat.BigTextStyle().setBigContentTitle("RD Map")
                    .bigText("RD Map background service")
            )
            .build()
    }
    return null
}

/**
 * Despite its name, this shows a single-choice list. `checkedItemCount` is the preselected index,
 * and -1 selects nothing. `onSelected` receives neither index nor item. The dialog is already
 * showing when it is returned.
 */
fun showMultichoiceDialog(
    context: Activity,
    title: String,
    message: String,
    items: Array<out String?>,
    positiveActionText: String,
    negativeActionText: String,
    neutralActionText: String?,
    onSelected: () -> Unit = {},
    onPositiveActionClicked: () -> Unit,
    onNegativeActionClicked: () -> Unit,
    onNeutralActionClicked: () -> Unit,
    checkedItemCount: Int
): AlertDialog {
    val alertDialog = AlertDialog.Builder(context)
    alertDialog.apply {
        setTitle(title)
        setCancelable(false)
        setSingleChoiceItems(items, checkedItemCount) { _, _ -> onSelected() }
        neutralActionText?.let {
            setNeutralButton(neutralActionText) { _, _ -> onNeutralActionClicked() }
        }
        setPositiveButton(positiveActionText) { _, _ -> onPositiveActionClicked() }
        setNegativeButton(negativeActionText) { _, _ -> onNegativeActionClicked() }
    }

    // Dialog buttons exist only after show(), so tinting the neutral button must come after it.
    return alertDialog.create().apply {
        show()
        neutralActionText?.let {
            getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(
                ContextCompat.getColor(context, R.color.material_grey_600)
            )
        }
    }
}
