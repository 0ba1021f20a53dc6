/*
 * Shows proxy patients as rows of names and highlights the row whose patient id matches the
 * selected id passed at construction. onCreateViewHolder inflates a row, and onBindViewHolder
 * passes three things to ViewHolder.bind: the patient at that position, the selected id and the
 * click callback. bind sets the name, wires the click and applies one of two styles. The row count
 * is the list size, so an empty list shows no rows.
 */
package com.bradenex.mybswhealth.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.extensions.inflate
import com.bradenex.mybswhealth.proxies.IProxyPatient

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.row_proxy_name.view.*

class ProxyActivityListAdapter(
        private val proxyUsersList: List<IProxyPatient>,
        private var selectedPatientId: String,
        private val itemClickListener: ((IProxyPatient) -> Unit)
) : RecyclerView.Adapter<ProxyActivityListAdapter.ViewHolder>() {

    override fun getItemCount() = proxyUsersList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.inflate(R.layout.row_proxy_name))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(proxyUsersList[position], selectedPatientId, itemClickListener)
    }


    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(proxyPatient: IProxyPatient, selectedPatientId: String, itemClickListener: (IProxyPatient) -> Unit) {
            containerView.row_proxy_name_text.text = proxyPatient.patientName
            // A new listener is set on every bind, so a recycled row reports the patient it shows
            // now, not the one it held before.
            containerView.row_proxy_name_layout.setOnClickListener { itemClickListener(proxyPatient) }
            // Both branches set the icon, background and text color, so a recycled row never keeps
            // the look of the row it showed last.
            if (proxyPatient.patientId == selectedPatientId) {
                styleSelectedProxyView(containerView.context)
            } else {
                styleUnselectedProxyView(containerView.context)
            }
        }

        private fun styleSelectedProxyView(context: Context) {
            containerView.row_proxy_name_text.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_proxy_selected_icon), null, null, null)
            containerView.row_proxy_name_text.setBackgroundResource(R.drawable.mybsw_disabled_button_with_border)
            containerView.row_proxy_name_text.setTextColor(ContextCompat.getColor(context, R.color.mybsw_black))
        }

        private fun styleUnselectedProxyView(context: Context) {
            // Passing null for all four sides clears any selected icon left over from an earlier
            // bind.
            containerView.row_proxy_name_text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            containerView.row_proxy_name_text.setBackgroundResource(R.drawable.mybsw_enabled_button_with_border)
            containerView.row_proxy_name_text.setTextColor(ContextCompat.getColor(context, R.color.mybsw_textlink_color))
        }
    }
}
