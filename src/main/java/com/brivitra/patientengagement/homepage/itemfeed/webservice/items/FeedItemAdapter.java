package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

// this gson adapter retrieves the chunk of json that represents a FeedItem and converts
// it to the corresponding specific type (FeedItem subclass) using the "__type" field of that json chunk.
public class FeedItemAdapter implements TypeAdapterFactory {
    /**
     * Discriminator key read from each item object and removed before the subclass is parsed.
     */
    private static final String TYPE_FIELD_NAME = "__type";
    /**
     * Fallback class name used when the __type key is missing or names no class in this package.
     */
    private static final String DEFAULT_TYPE_FIELD_NAME = "DefaultType";

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Only an exact request for FeedItem is handled. Requests for its subclasses return null
        // here, so Gson serves them with its other factories.
        if (type.getRawType() != FeedItem.class) {
            return null;
        }

        // nullSafe() maps a JSON null to a null item without entering read().
        TypeAdapter<R> adapter = new TypeAdapter<R>() {

            // Writing is a no-op, so this adapter only supports reading.
            @Override
            public void write(JsonWriter out, R value) {
            }

            @Override
            public R read(JsonReader in) {
                // First retrieve the data to be parsed and its __type
                JsonElement elem = Streams.parse(in);
                // remove() strips both keys from the tree so the subclass adapter never sees them.
                // getAsJsonObject() throws IllegalStateException if the item is not a JSON object.
                JsonElement type = elem.getAsJsonObject().remove(TYPE_FIELD_NAME);
                JsonElement defaultType = elem.getAsJsonObject().remove(DEFAULT_TYPE_FIELD_NAME);
                String typeString = (type == null || type.isJsonNull()) ? null : type.getAsString();
                String defaultTypeString = (defaultType == null || defaultType.isJsonNull()) ? null :  defaultType.getAsString();

                // Retrieve TypeAdapter for the retrieved __type
                TypeAdapter<R> delegateTypeAdapter = null;

                // Check if there is a __type for this item
                // An example of __type that we can have for feed items is:
                // LaunchUrlFeedItem:#Epic.PatientEngagement.Hub.Feed.ModelApi
                // so we extract the first part ('LaunchUrlFeedItem') to try to retrieve the type
                // if the typeString is null or if the type could not be found by the prefix of typeString we call this method with the "DefaultType" prefix
                if (!StringUtils.isNullOrWhiteSpace(typeString)) {
                    // A name without ':' yields a single element holding the whole string. ":x"
                    // yields an empty class name, which fails the lookup and falls through.
                    String[] typeParts = typeString.split(":");
                    // Sanity check to verify that we have a non empty array to retrieve the class name
                    if (typeParts.length > 0) {
                        // Extract the part that represents the class name
                        String className = typeParts[0];

                        Class<?> clazz = null;
                        // Only ClassNotFoundException is caught. Any other failure while loading
                        // the class propagates to the caller.
                        try {
                            // Find the corresponding class
                            clazz = Class.forName(FeedItem.class.getPackage().getName() + "." + className);
                            // Retrieve the delegate TypeAdapter from the corresponding class
                            delegateTypeAdapter = (TypeAdapter<R>) gson.getDelegateAdapter(FeedItemAdapter.this, TypeToken.get(clazz));

                        } catch (ClassNotFoundException ex) {
                           // Type was not found
                           // We'll handle the null typeAdapter after this
                        }
                    }
                }

                // Lookup order: the __type prefix, then DefaultType, then plain FeedItem.
                if (delegateTypeAdapter == null && !StringUtils.isNullOrWhiteSpace(defaultTypeString)) {
                    try {
                        Class<?> clazz = Class.forName(FeedItem.class.getPackage().getName() + "." +  defaultTypeString);
                        delegateTypeAdapter = (TypeAdapter<R>) gson.getDelegateAdapter(FeedItemAdapter.this, TypeToken.get(clazz));
                    } catch (ClassNotFoundException ex) {
                        // Type is not in the package
                        // We'll handle this null typeAdapter after this
                    }
                }

                // If we don't have a delegate adapter, use the base feed item adapter.
                if (delegateTypeAdapter == null) {
                    // getDelegateAdapter skips this factory, so this cannot recurse back into
                    // read().
                    delegateTypeAdapter = (TypeAdapter<R>) gson.getDelegateAdapter(FeedItemAdapter.this, TypeToken.get(FeedItem.class));
                }

                // Parse the TypeAdapter into the object we're looking for
                return delegateTypeAdapter.fromJsonTree(elem);
            }

        }.nullSafe();

        return adapter;

    }
}
