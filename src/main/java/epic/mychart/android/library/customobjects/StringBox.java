/*
 * Defers producing display text until a Context is available. Each nested subclass holds one
 * source and resolves it inside getString: a literal, a string resource with optional format
 * arguments, a custom string type, or a generator callback. getCharSequence falls back to
 * getString, so only GeneratedCharSequenceBox can return styled text.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;

import epic.mychart.android.library.general.CustomStrings;

public abstract class StringBox {

    public abstract String getString(Context context);

    public CharSequence getCharSequence(Context context) { return getString(context); }


    public static class ConcreteStringBox extends StringBox {
        private String _string;

        public ConcreteStringBox(String string) {
            _string = string;
        }

        @Override
        public String getString(Context context) {
            return _string;
        }
    }

    public static class StringResourceBox extends StringBox {
        private int _stringResource;
        private Object[] _parameters;

        public StringResourceBox(int stringResource) {
            _stringResource = stringResource;
        }

        public StringResourceBox(int stringResource, Object... params) {
            _stringResource = stringResource;
            _parameters = params;
        }

        @Override
        public String getString(Context context) {
            // A resource ID of 0 resolves to null instead of being looked up.
            if (_stringResource != 0) {
                // With no arguments the resource is returned unformatted. A call such as new
                // StringResourceBox(id) binds to the one-argument constructor and leaves
                // _parameters null.
                if (_parameters == null || _parameters.length == 0) {
                    return context.getString(_stringResource);
                } else {
                    return context.getString(_stringResource, _parameters);
                }
            } else {
                return null;
            }
        }
    }

    public static class CustomStringBox extends StringBox {
        private CustomStrings.StringType _stringType;

        public CustomStringBox(CustomStrings.StringType stringType) {
            _stringType = stringType;
        }

        @Override
        public String getString(Context context) {
            return CustomStrings.get(context, _stringType);
        }
    }

    /**
     * The generator runs on every getString call, so the result is never cached.
     */
    public static class GeneratedStringBox extends StringBox {
        private IStringGenerator _generator;

        public interface IStringGenerator {
            String generateString(Context context);
        }

        public GeneratedStringBox(IStringGenerator generator) {
            _generator = generator;
        }

        @Override
        public String getString(Context context) {
            return _generator.generateString(context);
        }
    }

    public static class GeneratedCharSequenceBox extends StringBox {
        private ICharSequenceGenerator _generator;

        public interface ICharSequenceGenerator {
            CharSequence generateCharSequence(Context context);
        }

        public GeneratedCharSequenceBox(ICharSequenceGenerator generator) {
            _generator = generator;
        }

        /**
         * The generated sequence is flattened with toString, which drops any spans; a null result
         * stays null.
         */
        @Override
        public String getString(Context context) {
            CharSequence chSeq = _generator.generateCharSequence(context);
            return chSeq == null ? null : chSeq.toString();
        }

        /**
         * Returns the generator's output directly so its styling survives.
         */
        @Override
        public CharSequence getCharSequence(Context context) {
            return _generator.generateCharSequence(context);
        }
    }
}
