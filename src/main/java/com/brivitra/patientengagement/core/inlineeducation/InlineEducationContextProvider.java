package com.brivitra.patientengagement.core.inlineeducation;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Knows which kinds of items the organization has education content for, as reported at login.
 */
public class InlineEducationContextProvider {

    private static final InlineEducationContextProvider sInstance = new InlineEducationContextProvider();

    private final Set<InlineEducationType> _availableContexts = EnumSet.noneOf(InlineEducationType.class);

    private InlineEducationContextProvider() {
    }

    public static InlineEducationContextProvider getInlineEducationContextProviderInstance() {
        return sInstance;
    }

    /**
     * Replaces the available kinds with those the server named. Unknown names are ignored.
     */
    public synchronized void setAvailableContexts(List<String> contexts) {
        _availableContexts.clear();
        if (contexts == null) {
            return;
        }
        for (String context : contexts) {
            InlineEducationType type = InlineEducationType.fromContextKey(context);
            if (type != null) {
                _availableContexts.add(type);
            }
        }
    }

    public synchronized boolean isContextAvailable(InlineEducationType type) {
        return type != null && _availableContexts.contains(type);
    }

    public enum InlineEducationType {
        ALLERGIES("Allergies"),
        DIAGNOSES("Diagnoses"),
        IMMUNIZATIONS("Immunizations"),
        KEYWORD_DIAGNOSES("KeywordDiagnoses"),
        KEYWORD_LAB_RESULTS("KeywordLabResults"),
        LAB_RESULTS("LabResults"),
        MEDICATIONS("Medications"),
        PROCEDURES("Procedures");

        private final String _contextKey;

        InlineEducationType(String contextKey) {
            _contextKey = contextKey;
        }

        /**
         * @return the name the server uses for this kind of item.
         */
        public String getContextKey() {
            return _contextKey;
        }

        /**
         * Matches the server's name, ignoring case, spaces and underscores.
         */
        static InlineEducationType fromContextKey(String contextKey) {
            if (contextKey == null) {
                return null;
            }
            String key = contextKey.replaceAll("[\\s_]", "");
            for (InlineEducationType type : values()) {
                if (type._contextKey.equalsIgnoreCase(key)) {
                    return type;
                }
            }
            return null;
        }
    }
}
