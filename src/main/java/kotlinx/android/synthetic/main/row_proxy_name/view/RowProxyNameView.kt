package kotlinx.android.synthetic.main.row_proxy_name.view

import android.view.View
import android.widget.TextView
import com.bradenex.mybswhealth.R

// The views of layout row_proxy_name, found under a view that holds it (the Kotlin Android
// Extensions plugin would have generated these).

val View.row_proxy_name_layout: View
    get() = findViewById(R.id.row_proxy_name_layout)

val View.row_proxy_name_text: TextView
    get() = findViewById(R.id.row_proxy_name_text)
