package epic.mychart.android.library.testresults.detailsections;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.customviews.PhotoViewerActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FdiContextItem;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestScan;
import epic.mychart.android.library.testresults.interfaces.IOnTestResultDetailEventListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A Section which displays information for the Images.
 */
public class TestResultDetailSectionImages extends TestResultDetailSection<TestResultDetail>
{
    /**
     * Compared against the lower-cased file type. TIFF types also need an encrypted DCS ID before
     * they count as allowed.
     */
    private static final String[] ALLOWED_SCAN_TYPE = {"jpg", "jpeg", "png", "pdf", "tif", "tiff"};
    /**
     * Held weakly so this section does not keep the listener reachable. Stays null when no
     * listener was passed in.
     */
    private WeakReference<IOnTestResultDetailEventListener> _listener;
    /**
     * Set only for external organizations. When set, it is sent as the "org" parameter of the TIFF
     * preview link.
     */
    private String _orgId = null;
    /**
     * @param populationObject The population object use to create Views.
     * @param listener         The listener to invoke call backs.
     */
    public TestResultDetailSectionImages(TestResultDetail populationObject, IOnTestResultDetailEventListener listener)
    {
        super(populationObject, listener);
        OrganizationInfo organization = populationObject.getOrganization();
        if (organization != null && organization.isExternal()) {
            _orgId = organization.getOrganizationID();
        }

        if (listener != null)
        {
            _listener = new WeakReference<>(listener);
        }
    }

    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.wp_testdetail_images_row_title);
    }

    @Override
    protected View createContentView(Context context)
    {
        final TestResultDetailItemRow childCustomView = new TestResultDetailItemRow(context);
        // Scan rows are added before the FDI link, so the link is always the last subview.
        if(hasScans())
        {
            // Get the inflater once.
            LayoutInflater inflater = LayoutInflater.from(context);
            // The separator is hidden on the first row only, so separators appear between rows and
            // never above the first one.
            boolean firstScan = true;
            for (final TestScan scan : _populationObject.getScans().getObjectList())
            {
                // Not attached here so the row gets the parent's layout params, but it is added
                // once, through addCustomSubview.
                final View view = inflater.inflate(R.layout.wp_tes_scan_image_row, childCustomView, false);

                // Set the image for this list item
                setScannedImageView((ImageView) view.findViewById(R.id.wp_testresult_scan_image), scan);

                // Set the text for the list item
                ((TextView) view.findViewById(R.id.wp_testresult_scan_on)).setText(getScannedImageText(context, scan));

                // If we are on right to left layout, flip the arrow to point left instead of right.
                if (context.getResources().getBoolean(R.bool.wp_is_right_to_left))
                {
                    // A horizontal scale of -1 mirrors the arrow without needing a second
                    // drawable.
                    view.findViewById(R.id.wp_testresult_scan_image_arrow).setScaleX(-1f);
                }

                // Each listener captures its own loop's scan, so a tap opens the row that was
                // tapped.
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onScannedImageTapped(v, scan);
                    }
                });
                if (firstScan)
                {
                    // Hide the separator for the first scan
                    view.findViewById(R.id.wp_testresult_scan_image_separator).setVisibility(View.GONE);
                    firstScan = false;
                }

                childCustomView.addCustomSubview(view);
            }

        }
        if(hasFdi())
        {
            TextView view = makeFdiLinkTextView(context);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The context must be an Activity, because handleFdiRowClicked casts it.
                    handleFdiRowClicked(context);
                }
            });
            childCustomView.addCustomSubview(view);
        }

        return childCustomView;
    }

    @Override
    /**
     * Implementation which specifies that this section should be shown if a particular test contains scanned images
     * and/or an FDI link.
     *
     * @return {@code true} if the test has scans or an FDI link, {@code false} otherwise.
     */
    public boolean shouldDisplaySection()
    {
        // Either content source is enough. createContentView adds only the parts that exist.
        return hasFdi() || hasScans();
    }

    private boolean hasScans()
    {
        // The hasScans flag alone is not enough: the list must also be loaded and non-empty. When
        // the flag is set but nothing loaded, the incomplete-data note shows instead.
        return _populationObject.hasScans() && _populationObject.getScans() != null && _populationObject.getScans().getObjectList() != null && !_populationObject.getScans().getObjectList().isEmpty();
    }

    private boolean hasFdi()
    {
        return !StringUtil.isNullOrEmpty(_populationObject.getFdiID());
    }

    private TextView makeFdiLinkTextView(Context context)
    {
        final TextView childCustomView = new TextView(context);
        childCustomView.setTextAppearance(context, R.style.WP_Text_Body);
        childCustomView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        childCustomView.setText(CustomStrings.get(context, CustomStrings.StringType.TestResultDetailFDIRowBody));
        childCustomView.setTextColor(AndroidApi.getColor(context, R.color.wp_text_link));
        childCustomView.setPaintFlags(childCustomView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return childCustomView;
    }

    /**
     * Configures the FDI context items and launches the FDI controller view.
     * This method is called when a user taps on the FDI row on the test details page.
     */
    private void handleFdiRowClicked(Context context)
    {
        // Two context items go to the FDI: the order object ID ("ORD") and the DAT value ("DAT").
        List<FdiContextItem> contextItems = new ArrayList<>(2);
        FdiContextItem billingEpisodeItem = new FdiContextItem("1", "ORD", _populationObject.getObjectId());
        FdiContextItem testDatItem = new FdiContextItem("1", "DAT", _populationObject.getDat());
        contextItems.add(billingEpisodeItem);
        contextItems.add(testDatItem);

        // Prepare custom feature for the intent
        CustomFeature customFeature = new CustomFeature();
        customFeature.setFdiId(_populationObject.getFdiID(), false);
        customFeature.setType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
        // This throws ClassCastException if the context is not an Activity.
        customFeature.generateAndLaunchFDIIntent((Activity)context, contextItems, _populationObject.getOrganization());
    }

    /**
     * Checks if the scan type is allowed to be viewed in the app.
     *
     * @param scan    The scan to display.
     *
     * @return {@code true} if {@code scan} has a permitted type, {@code false} otherwise.
     */
    private boolean isAllowedScanType(TestScan scan)
    {
        // US lower-casing keeps matching independent of the device locale, so "PNG" and "png"
        // match the same way everywhere.
        String fileType = StringUtil.usLowerCase(scan.getFileType());
        // Non-TIFF types only need to be in the list. TIFF is allowed only with an encrypted DCS
        // ID, which the TIFF preview link sends. For example, "TIF" with an empty encrypted ID
        // returns false, and a tap prompts a download.
        if (!(fileType.equals("tif") || fileType.equals("tiff")))
        {
            return Arrays.asList(ALLOWED_SCAN_TYPE).contains(fileType);
        }
        return !StringUtil.isNullOrEmpty(scan.getEncryptedDcsId());
    }

    private String getScannedImageText(Context context, TestScan scan)
    {
        String dateText = DateUtil.dateToString(context, scan.getScanDateTime(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
        return context.getString(R.string.wp_test_results_scanned_image_date, dateText);
    }

    /**
     * Formats and resizes a TestScan into the ImageView.
     *
     * @param scannedImage The image View which will hold the TestScan image.
     * @param scan The TestScan to display.
     */
    private void setScannedImageView(ImageView scannedImage, TestScan scan)
    {
        if (isAllowedScanType(scan))
        {
            // This is reached only for allowed types. A disallowed scan leaves the image view
            // unchanged.
            switch (StringUtil.usLowerCase(scan.getFileType()))
            {
                case "pdf":
                    scannedImage.setImageResource(R.drawable.wp_pdf_icon);
                    break;
                case "tif":
                case "tiff":
                    scannedImage.setImageResource(R.drawable.wp_tiff_icon);
                    break;
                default:
                {
                    // The dimension is rounded to whole pixels and used as the bound for both
                    // width and height when decoding. For example, 48.6px becomes 49.
                    int maxWidthHeight = Math.round(scannedImage.getResources().getDimension(R.dimen.wp_testdetail_scan_image_width_height));
                    Bitmap bitmap = BitmapUtil.decodeBitmap(scan.getData(), maxWidthHeight);

                    // If decoding fails, the view keeps whatever its layout set.
                    if (bitmap != null)
                    {
                        scannedImage.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Shows the scanned image in our photo viewer; if the scan cannot be displayed in the photo viewer, it prompts the user if they wish to download the scan.
     *
     * @param view The view which received the tap.
     * @param scan The TestScan that was tapped.
     */
    private void onScannedImageTapped(final View view, final TestScan scan)
    {
        // Disallowed types cannot be previewed, so the listener is told and the user is asked
        // whether to download.
        if (!isAllowedScanType(scan))
        {
            if (_listener != null)
            {
                _listener.get().onScanDownloaded(scan);
            }
            tryDownloadScannedImage(view, scan);
        }
        else
        {
            String fileType = StringUtil.usLowerCase(scan.getFileType());
            if(fileType.equals("tif") || fileType.equals("tiff"))
            {
                // The TIFF preview via deep link needs the license. Without it, TIFF follows the
                // same download path as disallowed types.
                if(Session.hasAcordexLicense())
                {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("dcsID", scan.getEncryptedDcsId());
                    // A blank org ID is left out of the link entirely.
                    if (!StringUtils.isNullOrWhiteSpace(_orgId)) {
                        params.put("org", _orgId);
                    }

                    String urlString = DeepLinkManager.constructEpicHttpDeepLinkUrl("previewtiff", params);

                    // Launch intent for platform web preview view controller
                    DeepLinkManager.launchActivityForEpicHttpDeepLink(view.getContext(), urlString, null);
                }
                else
                {
                    //If we don't have an ACORDEX license and it's a supported scan type, download as normal.
                    if (_listener != null)
                    {
                        _listener.get().onScanDownloaded(scan);
                    }
                    tryDownloadScannedImage(view, scan);
                }
            }
            else if(fileType.equals("pdf"))
            {
                // The PDF viewer gets the bytes directly, with no temporary file.
                Intent intent = PdfViewerActivity.makeIntent(view.getContext(), scan.getData(), scan.getFileName(), true, true, scan.getDcsId());
                view.getContext().startActivity(intent);
            }
            else
            {
                // Other image types are written to a temp file because the photo viewer takes a
                // path. If writing fails, the tap does nothing.
                Uri imageUri = GenericUtil.byteArrayToTempFile(scan.getData());

                if (imageUri != null)
                {
                    Intent photoIntent = PhotoViewerActivity.makePhotoViewerIntent(view.getContext(), imageUri.getPath(), true, true, scan.getDcsId(), scan.getFileName());
                    view.getContext().startActivity(photoIntent);
                }
            }
        }
    }
    /**
     * Prompts the user to confirm if they wish to download this file (as we are unable to show a preview).
     * @param view The view which received the tap.
     * @param scan The TestScan to store if necessary.
     */
    private void tryDownloadScannedImage(final View view, final TestScan scan)
    {
        // Prompt download
        DialogUtil.showYesNoDialog(view.getContext(), 0, R.string.wp_unable_to_preview_download, R.string.wp_generic_yes, R.string.wp_generic_no, new DialogUtil.IOnTwoButtonClickListener()
        {
            @Override
            public void onYesClick(DialogInterface dialogInterface, int i)
            {
                downloadScannedImage(view, scan);
            }

            @Override public void onDismiss(DialogInterface dialogInterface) { }

            @Override
            public void onNoClick(DialogInterface dialogInterface, int i) { }
        });
    }

    /**
     * Attempts to download a scanned image from a test results scan, including requesting permission when necessary.
     *
     * @param view The view which received the tap. The download only happens if getContext() is a MyChartActivity, which is used for permission requests.
     * @param scan The test scan to download.
     */
    private void downloadScannedImage(View view, final TestScan scan)
    {
        // The download needs a MyChartActivity for the permission request. With any other context
        // the tap does nothing after "Yes".
        if (view.getContext() instanceof MyChartActivity)
        {
            DeviceUtil.tryDownloadFileWithPermissionCheck((MyChartActivity) view.getContext(), getDesiredFilename(scan), scan.getFileType(), scan.getData(), new DeviceUtil.IOnDownloadFileListener()
            {
                @Override
                public void onSuccess()
                {
                    // The download is audited only after it succeeds. A failed download shows a
                    // snackbar instead, and declining does nothing.
                    GenericUtil.auditDocumentDownload(scan.getDcsId());
                }

                @Override
                public void onFailure()
                {
                    Snackbar.make(view, R.string.wp_file_download_error, Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onNoClicked()
                {

                }
            });
        }
    }

    /**
     * Gets the filename which should be used for {@code scan}.
     *
     * @param scan The test scan to download.
     */
    private String getDesiredFilename(TestScan scan)
    {
        String originalFilename = scan.getFileName();
        // The extension is removed only when the name ends with "." plus the exact file type, and
        // the check is case-sensitive. "scan.pdf" with type "pdf" gives "scan"; "scan.PDF" with
        // type "pdf" stays as it is. The type is passed separately to the download.
        if (originalFilename.endsWith("." + scan.getFileType()))
        {
            return originalFilename.substring(0, originalFilename.lastIndexOf('.'));
        }
        return originalFilename;
    }

    @Override
    public boolean needsSectionHeader()
    {
        return true;
    }
}
