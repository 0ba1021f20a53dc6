/*
 * Hosts an external web page in a WebView, loading the URL from the "urlToNavigate" extra under a
 * toolbar titled by the "screenTitle" extra. onCreate sets the layout, wires the toolbar, then
 * configures the WebView, attaches its clients and starts the load. The WebViewClient closes the
 * screen on a "/complete" URL, hands PDF links to another app and loads all other links in place.
 * The WebChromeClient drives the progress dialog and bridges the page's file picker through
 * startActivityForResult, with uploadMessage carrying the pending callback until onActivityResult
 * answers it.
 */
package com.bradenex.mybswhealth.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.logging.CustomScreenNameInstance
import com.bradenex.mybswhealth.logging.ScreenNameMap
import com.bradenex.mybswhealth.views.MyBswProgressDialog

/**
 * For embedding common webpage that are external to the application.
 */
class CommonWebActivity : AppCompatActivity(), CustomScreenNameInstance {


    /**
     * Set once the completion URL is seen, so later progress callbacks stop showing or hiding the
     * dialog while the activity finishes.
     */
    var dismissProgressDialog = false
    /**
     * Pending file-chooser callback, set in onShowFileChooser and cleared after onActivityResult
     * answers it; null while no chooser is open.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    private val REQUEST_SELECT_FILE = 1

    /**
     * Lazy, so the type extra is read only when the screen name is first requested.
     */
    override val customScreenName: String by lazy {
        buildWebScreenCode()
    }

    private val webScreenType: CommonWebEnum by lazy {
       // Indexes values() by the double extra, truncated to an int. A missing extra gives 0, which
       // is GANEY_SURVEY; an index outside the enum's range throws.
       CommonWebEnum.values().get(intent.getDoubleExtra("extra_webview_type", 0.0).toInt())
    }

    /**
     * Created on first show or dismiss; setCancelable(true) lets the user close the dialog with
     * back without leaving the page.
     */
    private val progressDialog: MyBswProgressDialog by lazy {
        val brandProgressDialog = MyBswProgressDialog(this, false)
        brandProgressDialog.setCancelable(true)
        brandProgressDialog
    }

    private var isFromDeepLink = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_webview)
        setTheActionBar()
        loadTheWebview()
        // Read after loadTheWebview has already started the page load.
        isFromDeepLink = this.intent.getBooleanExtra("EXTRA_IS_FROM_APP_LINK_LAUNCH", false)
    }

    /**
     * Builds and returns the screen name for this web screen.
     */
    private fun buildWebScreenCode(): String {
        // GANEY_SURVEY looks up the name by its type string "CommonWebActivity.Ganey"; MISC uses
        // the class's simple name, "CommonWebActivity".
        return  when(webScreenType) {
            CommonWebEnum.GANEY_SURVEY -> ScreenNameMap.getName(webScreenType.type)
            CommonWebEnum.MISC -> this::class.java.simpleName
        }
    }

    private fun setTheActionBar() {
        // Only the exact title "MyCare Tasks" hides the toolbar, leaving no toolbar back button,
        // so only system back closes the screen. Any other title, or none, is shown as the toolbar
        // text.
        if (intent?.getStringExtra("screenTitle") == "MyCare Tasks") {
            val toolbar = findViewById<Toolbar>(R.id.mybsw_toolbar)
            toolbar.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.toolbar_title).text = intent?.getStringExtra("screenTitle")
            findViewById<ImageView>(R.id.toolbar_back_button).setOnClickListener(View.OnClickListener {
                onToolbarBackPress()
            })
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        onToolbarBackPress()
    }

    private fun onToolbarBackPress() {
        this.finish()
    }

    private fun loadTheWebview() {
        // Settings are applied before the clients are attached and before loadUrl, so the first
        // page already uses them.
        findViewById<WebView>(R.id.common_webview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.common_webview).settings.allowFileAccess = false
        findViewById<WebView>(R.id.common_webview).settings.mediaPlaybackRequiresUserGesture = false;
        findViewById<WebView>(R.id.common_webview).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.common_webview).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.common_webview).settings.allowContentAccess = true
        findViewById<WebView>(R.id.common_webview).settings.allowFileAccessFromFileURLs = false
        findViewById<WebView>(R.id.common_webview).settings.allowUniversalAccessFromFileURLs = false
        findViewById<WebView>(R.id.common_webview).settings.loadsImagesAutomatically = true

        findViewById<WebView>(R.id.common_webview).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A URL ending in "/complete" means the web flow is done; close this screen
                if (url!!.endsWith("/complete")) {
                    progressDialog.dismiss()
                    dismissProgressDialog = true
                    finish()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A URL ending in "application/pdf" is opened with an explicit PDF MIME type.
                // Returning true keeps the WebView from loading it, and a missing viewer shows a
                // toast.
                if (request?.url.toString().endsWith("application/pdf")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.parse(request?.url.toString()), "application/pdf")
                        startActivity(intent)
                    } catch(e: ActivityNotFoundException) {
                        Toast.makeText(applicationContext, R.string.error_opening_pdf, Toast.LENGTH_LONG).show()
                    }
                    return true
                }
                if ( request?.url.toString().contains(".pdf", true)) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(request?.url.toString())
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(applicationContext, R.string.error_opening_pdf, Toast.LENGTH_LONG).show()
                    }
                    return true
                }
                // Non-PDF links load into this same WebView; returning true stops the WebView from
                // also handling the request itself.
                findViewById<WebView>(R.id.common_webview).loadUrl(request!!.url.toString())
                return true
            }
        }

        findViewById<WebView>(R.id.common_webview).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Example: progress 40 shows the dialog and 100 dismisses it; show is called again
                // on every update below 100.
                if(!dismissProgressDialog) {
                    if (newProgress == 100) {
                        progressDialog.dismiss();
                    } else {
                        progressDialog.show();
                    }
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Any earlier unanswered callback is completed with null before the new one is
                // stored, so each callback gets exactly one answer.
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                var intent: Intent? = null
                // createIntent exists only from API 21, so on older devices the intent stays null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent = fileChooserParams?.createIntent()
                }
                try {
                    startActivityForResult(intent!!, REQUEST_SELECT_FILE)
                } catch (e: ActivityNotFoundException) {
                    // Clearing the field drops the callback, and returning false tells the WebView
                    // that no chooser was opened.
                    uploadMessage = null
                    Toast.makeText(applicationContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                    return false
                }
                return true
            }
        }

        this.intent?.let{
            // Loads the starting URL from the "urlToNavigate" extra.
            findViewById<WebView>(R.id.common_webview).loadUrl(it.getStringExtra("urlToNavigate"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE) {
            // A result arriving with no pending callback is ignored.
            if (uploadMessage == null) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // parseResult turns the result code and data into the chosen Uri array, or null
                // when the picker was cancelled.
                uploadMessage!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            }
            uploadMessage = null
        }
    }
}
