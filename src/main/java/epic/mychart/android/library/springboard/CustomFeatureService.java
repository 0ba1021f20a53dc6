/*
 * Fetches custom springboard features and custom links from the server, and requests the URL
 * behind a feature's extensible link, each through a CustomAsyncTask whose listener parses the XML
 * reply and hands the result to a caller-supplied callback. Every callback is null-checked, so a
 * caller may pass null and the request still runs. Both list requests send the locale language,
 * falling back to "default" when it is empty. Extensible-link requests flow from a Map overload
 * into a List overload, which builds the XML body with xmlForGetExtensibleLink and posts it for
 * the chosen patient.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class that holds web services for custom features
 */
public final class CustomFeatureService {

    /**
     * Private constructor, since the class has only static members and is never instantiated.
     */
    private CustomFeatureService() { }

    /**
     * Queries web services for custom features
     */
  static void getCustomFeatures(final IOnGetFeatures callback){
    CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
      @Override
      public void onTaskCompleted(String response) {
        // Each "Feature" element in the reply becomes one CustomFeature in the list.
        ObjectList<CustomFeature> returnList = XmlUtil.parseList(response, "Feature", CustomFeature.class);

        // Remove any invalid features from the resulting list
        for (int i = returnList.getObjectList().size() - 1; i >= 0; i--) {
          // The loop runs from the end so that a removal does not skip anything: with three items
          // and index 1 invalid, i=2 is checked first, then index 1 is removed and the item that
          // shifts into slot 1 has already been checked.
          if (!returnList.getObjectList().get(i).isValidFeature()) {
            returnList.getObjectList().remove(i);
          }
        }

        // With a null callback the parsed list is simply dropped.
        if(callback != null) {
          callback.onGetFeatures(returnList);
        }
      }
      @Override
      public void onTaskFailed(CallInformation info) {
        if(callback != null) {
          callback.onFailGetFeatures(info);
        }
      }
    });

    // The language is the last path argument of the request, so an empty or null value is replaced
    // with "default" to keep that segment filled.
    String lang = LocaleUtil.getLanguageString();
    if (StringUtil.isNullOrEmpty(lang)) {
      lang = "default";
    }

    // Features use the 2014 service namespace, while links use 2017 and extensible links 2016.
    task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
    // Arguments are the endpoint name, the no-patient marker, the platform string and the
    // language.
    task.get("customFeatures", CustomAsyncTask.NO_PATIENT_INDEX, "Android", lang);
  }

    /**
     * Works like getCustomFeatures but reads "Link" elements from the 2017 namespace and keeps
     * every parsed entry, with no validity filter.
     */
    public static void getCustomLinks(final IOnGetCustomLinks upcomingCallback) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(@Nullable String response) {
                // Unlike the feature list, entries here are passed on without the isValidFeature
                // check.
                ObjectList<CustomFeature>result = XmlUtil.parseList(response, "Link", CustomFeature.class);
                if(upcomingCallback != null){
                    upcomingCallback.onGetCustomLinks(result);
                }
            }

            @Override
            public void onTaskFailed(CallInformation info) {
                if(upcomingCallback != null){
                    upcomingCallback.onFailGetCustomLinks(info);
                }
            }
        });

        String lang = LocaleUtil.getLanguageString();
        if (StringUtil.isNullOrEmpty(lang)) {
            lang = "default";
        }
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        task.get("customLinks", CustomAsyncTask.NO_PATIENT_INDEX, "Android", lang);

    }

    /**
     * Requests the URL of a custom feature's extensible link for the current patient.
     */
    static void getExtensibleLink(Context context, CustomFeature feat, IOnGetExtensibleLink callback,
                                  List<FdiContextItem> contextInfo, OrganizationInfo organizationInfo) {
        // The patient is always the current session patient, and the context list is passed
        // straight through without conversion.
        getExtensibleLinkTask(context, Session.getCurrentPatient(), feat, contextInfo, callback, organizationInfo);
    }

    /**
     * Each map entry becomes an FdiContextItem with type "1"; for example {"csn": "123"} gives one
     * item (type "1", name "csn", value "123"). A null or empty map becomes a null list, so the
     * request carries an empty ContextDictionary. Item order follows the map's iteration order.
     */
    public static AsyncTask getExtensibleLinkTask(@Nullable Context context, @Nullable IWPPatient patient,
                                                  CustomFeature feat,
                                                  @Nullable Map<String, String> contextInfo, IOnGetExtensibleLink callback,
                                                  OrganizationInfo organizationInfo) {
        List<FdiContextItem> fdiInfo = null;
        if (contextInfo != null && !contextInfo.isEmpty()) {
            fdiInfo = new ArrayList<>();
            for (Map.Entry<String, String> entry : contextInfo.entrySet()) {
                fdiInfo.add(new FdiContextItem("1", entry.getKey(), entry.getValue()));
            }
        }

        return getExtensibleLinkTask(context, patient, feat, fdiInfo, callback, organizationInfo);
    }

    public static AsyncTask getExtensibleLinkTask(@Nullable Context context, @Nullable IWPPatient patient,
                                                  CustomFeature feat,
                                                  @Nullable List<FdiContextItem> contextInfo,
                                                  final IOnGetExtensibleLink callback,
                                                  OrganizationInfo organizationInfo) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new IAsyncListener<String>() {
            @Override
            public void onTaskCompleted(String response) {
                if (callback != null) {
                    // The reply is parsed only when someone is listening.
                    GetExtensibleLinkResponse res =
                            XmlUtil.parseObject(response, "GetExtensibleLinkResponse", GetExtensibleLinkResponse.class);

                    // A reply without a URL is reported as a failure, using a new CallInformation
                    // instead of details from the server.
                    if (!StringUtil.isNullOrEmpty(res.getUrl())) {
                        callback.onGetExtensibleLink(res);
                    } else {
                        callback.onFailGetExtensibleLink(new CallInformation());
                    }
                }
            }

            @Override
            public void onTaskFailed(CallInformation info) {
                if (callback != null) {
                    callback.onFailGetExtensibleLink(info);
                }
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        try {
            // When the patient index is -1 the relative URL gets a "-1/" prefix, and the same
            // index is also passed to post.
            int patientIndex = Session.getPatientIndex(patient);
            String relativeUrl = patientIndex == -1 ?
                    "-1/Extensibility/GetExtensibleLink"
                    : "Extensibility/GetExtensibleLink";
            // The body is built before post is called, so a serialization IOException means no
            // request is posted.
            task.post(relativeUrl,
                    xmlForGetExtensibleLink(context, feat, contextInfo, organizationInfo), patientIndex);
        } catch (IOException e) {
            // The serialization error is sent to the failure callback wrapped in a
            // CallInformation.
            if (callback != null) {
                callback.onFailGetExtensibleLink(new CallInformation(e));
            }
        }

        // The task is returned even when building the body failed and nothing was posted.
        return task;
    }

    /**
     * Creates the XML for the GetExtensibleLink service
     */
    private static String xmlForGetExtensibleLink(Context context, CustomFeature feat, List<FdiContextItem> contextInfo,
                                                  OrganizationInfo organizationInfo)
            throws IOException {
        // The serializer uses the same 2016 namespace as the task that posts the body.
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2016_Service);
        serializer.startDocument();
        serializer.startTag("GetExtensibleLinkRequest");
        serializer.writeTag("fdiID", feat.getFdiId());
        // The type and server-id tags are always written with empty values.
        serializer.writeTag("fdiIDType", "");
        serializer.writeTag("serverUniqueID", "");
        // The ContextDictionary element is always written; it is empty when contextInfo is null.
        serializer.startTag("ContextDictionary");
        if (contextInfo != null) {
            for (FdiContextItem item : contextInfo) {
                serializer.startTag("ContextItem");
                serializer.writeTag("Type", item.getType());
                serializer.writeTag("Name", item.getName());
                serializer.writeTag("Value", item.getValue());
                serializer.endTag("ContextItem");
            }
        }
        serializer.endTag("ContextDictionary");

        // IsExternal and OrgID appear only for an external organization with a non-null ID;
        // otherwise both tags are left out.
        if (organizationInfo != null
                && organizationInfo.isExternal() && organizationInfo.getOrganizationID() != null) {
            serializer.writeTag("IsExternal", "true");
            serializer.writeTag("OrgID", organizationInfo.getOrganizationID());
        }

        // This flag is always present, written as "true" or "false".
        serializer.writeTag("FDIIDEncrypted", Boolean.toString(feat.isFdiEncrypted()));

        // The encounter and document tags are optional and are written only when their values are
        // non-empty.
        if (!StringUtil.isNullOrEmpty(feat.getNowEncounterCSN())) {
            serializer.writeTag("NowEncounterCSN", feat.getNowEncounterCSN());
        }

        if (!StringUtil.isNullOrEmpty(feat.getNowEncounterUCI())) {
            serializer.writeTag("NowEncounterUCI", feat.getNowEncounterUCI());
        }

        if (!StringUtil.isNullOrEmpty(feat.getDocumentID())) {
            serializer.writeTag("DocumentID", feat.getDocumentID());
        }

        // Style properties are sent only when both a theme and a context exist. The colours come
        // from the theme, and the remaining values are fixed.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null && context != null) {
            serializer.startTag("SmartStyleProperties");
            serializer.writeTag("ColorBackground", toHexString(
                    theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR)));
            serializer.writeTag("ColorError", toHexString(
                    theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)));
            serializer.writeTag("ColorHighlight", toHexString(
                    theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            serializer.writeTag("ColorModalBackdrop", "#ffffff");
            // ColorSuccess uses the same theme colour as ColorHighlight.
            serializer.writeTag("ColorSuccess", toHexString(
                    theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)));
            serializer.writeTag("ColorText", "#000000");
            serializer.writeTag("DimBorderRadius", "6px");
            serializer.writeTag("DimFontSize", "17px");
            serializer.writeTag("DimSpacingSize", "8px");
            serializer.writeTag("FontFamilyBody", "Source Sans Pro, Roboto");
            serializer.writeTag("FontFamilyHeading", "Source Sans Pro, Roboto");
            serializer.endTag("SmartStyleProperties");
        }

        // Tags are closed in reverse order of opening before the document ends and the string is
        // produced.
        serializer.endTag("GetExtensibleLinkRequest");
        serializer.endDocument();

        return serializer.toString();
    }

    /**
     * Masks away the alpha byte and prints six uppercase hex digits, zero-padded: 0xFF3366CC
     * becomes "#3366CC", and 0xFF0000FF becomes "#0000FF".
     */
    private static String toHexString(int color) {
        return String.format("#%06X", (0xffffff & color));
    }

    /**
     * onGetExtensibleLink fires only for a reply with a non-empty URL; every other result goes to
     * onFailGetExtensibleLink.
     */
    public interface IOnGetExtensibleLink {
        void onGetExtensibleLink(GetExtensibleLinkResponse response);
        void onFailGetExtensibleLink(CallInformation info);
    }

    public interface IOnGetCustomLinks  {
        void onGetCustomLinks(ObjectList<CustomFeature> result);
        void onFailGetCustomLinks(CallInformation info);
    }

    interface IOnGetFeatures {
        void onGetFeatures(ObjectList<CustomFeature> customFeatures);
        void onFailGetFeatures(CallInformation callInfo);
    }

  }
