package epic.mychart.android.library.prelogin;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AsyncListenerServerList;
import epic.mychart.android.library.utilities.CustomAsyncTask;

/**
 * Binds a WebServer to a row view. Edit mode and the dragged org id are shared by every row this
 * handler binds.
 */
public class WebserverCellHandler
{
    private boolean _editMode;
    private String _draggingId = "";

    public void setView(final int position, final View view, final WebServer server)
    {
        //Get the view holder so that we don't have to worry about re-linking elements
        ViewHolder holder = getViewHolder(view,server);

        // The first row is fixed in branded apps and with a custom webserver
        boolean isWebServer = !((MyChartManager.isBrandedApp() && position == 0) || (!MyChartManager.isBrandedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER && position == 0));

        // If the image is already set and we still have it, use it
        if (server.getImage() != null)
        {
            // The cached bitmap is reused, so no download is started for servers whose image has
            // already loaded.
            setImage(holder.loadingView, holder.bannerView, server.getImage());
        }
        //Otherwise, try to get it
        else
        {
            // The spinner must show and the old banner hide before the async load, or a recycled
            // row would briefly show the previous server's image.
            hideImage(holder);
            getImageForServerAndView(view,holder.loadingView, holder.bannerView, server);
        }

        holder.titleView.setText(server.getMyChartBrandName());
        holder.nameView.setText(server.getName());

        String desc = view.getContext().getString(R.string.wp_webservers_organizationcelldescription, server.getName(), server.getMyChartBrandName());
        view.setContentDescription(desc);
        holder.deleteView.setVisibility(isEditMode() && isWebServer ? View.VISIBLE : View.INVISIBLE);
        holder.draggableView.setVisibility(isEditMode() && isWebServer ? View.VISIBLE : View.INVISIBLE);

        // The fixed first row can't be used while editing
        if (isEditMode() && !isWebServer)
        {
            // Disabled so the fixed first row can't be tapped while editing. Every other case
            // re-enables it, because views are recycled.
            view.setEnabled(false);
        }
        else
        {
            view.setEnabled(true);
        }

        // Continue to show an empty view for the dragged row so that the other rows do not collapse together
        view.setVisibility(server.getOrgId().equals(_draggingId) ? View.INVISIBLE : View.VISIBLE);
    }

    protected void setImage(View loadingView, ImageView bannerView, Bitmap bitmapImage)
    {
        // assign the image to the banner image view and show it, then hide the progress bar.
        bannerView.setImageBitmap(bitmapImage);
        bannerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    protected void getImageForServerAndView(final View view, final View loadingView, final ImageView bannerView, final WebServer worlkItem)
    {
        // show activity indicator
        loadingView.setVisibility(View.VISIBLE);
        CustomAsyncTask<Bitmap> task = new CustomAsyncTask<>(new AsyncListenerServerList<Bitmap>(view, worlkItem)
        {
            @Override
            public void onTaskCompleted(Bitmap image)
            {
                boolean hasImage = false;

                // if the image is not null...
                if (image != null)
                {
                    // set the image of the workitem to the image just downloaded.
                    item.setImage(image);
                    // The bitmap has already been cached on the server above, so a later bind uses
                    // it even if this row was reused. It is shown only if the holder still points
                    // at this server's image handle.
                    ViewHolder holder = (ViewHolder)v.getTag();
                    // if the view was recycled for another server in the meantime, don't show the image
                    if(holder != null && !StringUtils.isNullOrWhiteSpace(holder.imageUrl) && holder.imageUrl.equals(item.getImageHandle()))
                    {
                        setImage(loadingView, bannerView, image);
                        hasImage = true;
                    }
                }

                //Remove if there's not an image and the row still shows this server
                if (!hasImage && isBoundTo(v, item))
                {
                    removeImage(loadingView, bannerView);
                }
            }

            @Override
            public void onTaskFailed(CallInformation callInfo)
            {
                if (isBoundTo(v, item))
                {
                    removeImage(loadingView, bannerView);
                }
            }
        });
        task.getImageFromUrl(worlkItem.getImageHandle(), -1, view.getContext().getResources().getDimensionPixelSize(R.dimen.wp_server_banner_image_height));
    }

    private boolean isBoundTo(View view, WebServer server)
    {
        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null)
        {
            return false;
        }
        return TextUtils.equals(holder.imageUrl, server.getImageHandle());
    }

    private void removeImage(View loadingView, ImageView bannerView)
    {
        // INVISIBLE rather than GONE keeps the banner's space, so the row height stays the same
        // with no image.
        bannerView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public void hideImage(ViewHolder holder)
    {
        holder.bannerView.setVisibility(View.INVISIBLE);
        holder.loadingView.setVisibility(View.VISIBLE);
    }

    public void setEditMode(boolean isEditMode)
    {
        _editMode = isEditMode;
    }

    private boolean isEditMode()
    {
        return _editMode;
    }

    private ViewHolder getViewHolder(View view, WebServer item)
    {
        // The holder is stored in the view tag, so recycled views skip the findViewById lookups.
        ViewHolder holder = (ViewHolder)view.getTag();

        if(holder == null)
        {
            holder = new ViewHolder();
            holder.bannerView = view.findViewById(R.id.ListItem_Banner);
            holder.deleteView = view.findViewById(R.id.WebServerListItem_Delete);
            holder.draggableView = view.findViewById(R.id.ListItem_Draggable);
            holder.loadingView = view.findViewById(R.id.WebServerListItem_Loading);
            holder.nameView = view.findViewById(R.id.WebServerListItem_Name);
            holder.titleView = view.findViewById(R.id.ListItem_Title);
            view.setTag(holder);
        }
        // Refreshed on every bind, including reused holders. Download callbacks compare against it
        // to detect a row rebound to a different server.
        holder.imageUrl = item.getImageHandle();
        return holder;
    }

    public void setDragging(String draggingId)
    {
        _draggingId = draggingId;
    }

    //region Inner Classes
    //
    // custom viewholder object to speed up the getView performance and reduce flashing
    // when scrolling the list.
    //
    private static class ViewHolder
    {
        ImageView bannerView;
        View deleteView;
        View draggableView;
        View loadingView;
        TextView nameView;
        TextView titleView;
        String imageUrl;
    }
    //endregion

}
