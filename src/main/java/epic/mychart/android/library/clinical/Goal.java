/*
 * Holds one clinical goal that is parsed from service XML and passed between components as a
 * Parcelable. parse walks the child elements of a goal node and fills the id, type, readings,
 * title, title info, compliance type and notes. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. The two enums map integer codes to constants, and an
 * unknown code falls back to CUSTOM or GENERAL. details turns the title info's comparison pattern
 * into a localized sentence and falls back to the plain title.
 */
package epic.mychart.android.library.clinical;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Goal implements IParcelable {
    /**
     * An enum for the list of goal compliance types.
     */
    public enum ComplianceType {
        NUMERIC(1),
        TRACK(2),
        IMPROVE(3),
        CUSTOM(99);

        int _value;

        ComplianceType(int val) {
            _value = val;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Scans the constants in order; any code without a match, such as 0 or 4, yields CUSTOM,
         * so the result is never null.
         */
        public static ComplianceType toComplianceType(int val) {
            for (ComplianceType category : ComplianceType.values()) {
                if (category.getValue() == val) {
                    return category;
                }
            }

            return CUSTOM;
        }
    }

    /**
     * An enum for the list of goal types.
     */
    public enum GoalType {
        /**
         * Each type supplies its own localized name, which details uses when the title info has no
         * item text.
         */
        DIET(1) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_diet);
            }
        },
        EXERCISE(2) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_exercise);
            }
        },
        WEIGHT(3) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_weight);
            }
        },
        BLOOD_PRESSURE(4) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_bloodpressure);
            }
        },
        RESULT_COMPONENT(5) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_resultcomponent);
            }
        },
        PATIENT_STATED(6) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_patientstated);
            }
        },
        CONTINGENCY(7) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_contingency);
            }
        },
        GENERAL(8) {
            @Override
            public String getName(Context context) {
                return context.getString(R.string.wp_goal_type_general);
            }
        };

        int _value;

        GoalType(int val) {
            _value = val;
        }

        public int getValue() {
            return _value;
        }

        public abstract String getName(Context context);

        /**
         * Any unmatched code, such as 9, maps to GENERAL, which is also the field's starting
         * value.
         */
        public static GoalType toGoalType(int val) {
            for (GoalType type : GoalType.values()) {
                if (type.getValue() == val) {
                    return type;
                }
            }

            return GENERAL;
        }
    }

    /**
     * Every field except _titleInfo starts non-null, so a goal whose XML lacks an element still
     * returns usable defaults.
     */
    private String _goalId = "";

    /**
     * Gets the unique identifier of the goal.
     * @return The unique identifier of the goal.
     */
    public String getGoalId() {
        return _goalId;
    }

    private GoalType _goalType = GoalType.GENERAL;

    /**
     * Gets the goal type.
     * @return The goal type.
     */
    public GoalType getGoalType() {
        return _goalType;
    }

    private List<Reading> _readings = new ArrayList<>();
    
    /**
     * Gets the list of readings associated with the goal.
     * @return The list of readings associated with the goal.
     */
    public List<Reading> getReadings() {
        return _readings;
    }

    private String _title = "";

    /**
     * Gets the goal title.
     * @return The goal title.
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Stays null unless a TitleInfo element is parsed or the parcel carries one.
     */
    private TitleInfo _titleInfo;

    /**
     * Gets additional title information for the goal.  May be null.
     * @return Additional title information for the goal.  May be null.
     */
    public TitleInfo getTitleInfo() {
        return _titleInfo;
    }

    private ComplianceType _complianceType = ComplianceType.CUSTOM;

    /**
     * Gets the compliance type to be used for the goal.
     * @return The compliance type to be used for the goal.
     */
    public ComplianceType getComplianceType() {
        return _complianceType;
    }

    private List<String> _notes = new ArrayList<>();

    /**
     * Gets the notes associated with the goal.
     * @return The notes associated with the goal.
     */
    public List<String> getNotes() {
        return _notes;
    }

    public Goal() { }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Enums travel as their
     * integer codes and are mapped back through the same fallback lookups.
     */
    public Goal(Parcel in) {
        _goalId = in.readString();
        _goalType = GoalType.toGoalType(in.readInt());
        in.readList(_readings, Reading.class.getClassLoader());
        _title = in.readString();
        _titleInfo = in.readParcelable(TitleInfo.class.getClassLoader());
        _complianceType = ComplianceType.toComplianceType(in.readInt());
        in.readStringList(_notes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be made in the Parcel constructor as well, or the fields
        // will be read back shifted.
        dest.writeString(_goalId);
        dest.writeInt(_goalType.getValue());
        dest.writeList(_readings);
        dest.writeString(_title);
        dest.writeParcelable(_titleInfo, flags);
        dest.writeInt(_complianceType.getValue());
        dest.writeStringList(_notes);
    }

    @Override
    public void parse(XmlPullParser parser, String parentNodeTag) throws XmlPullParserException, IOException {
        // The loop keeps reading events while XmlUtil.checkParseLoop accepts the current one for
        // parentNodeTag.
        int type = parser.next();
        while (XmlUtil.checkParseLoop(parser, type, parentNodeTag)) {
            // 2 equals XmlPullParser.START_TAG; only start tags are acted on, and all other events
            // are passed over.
            final int START_TAG = 2;

            switch (type) {
                case START_TAG:
                    // Element names are matched in lower case with any namespace removed, so
                    // "GoalID" and "goalid" both match; unrecognized elements are ignored.
                    switch (StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser))) {
                        case "goalid":
                            _goalId = parser.nextText();
                            break;
                        case "goaltype":
                            // Blank text keeps the default type; non-numeric text makes
                            // Integer.valueOf throw NumberFormatException, which leaves parse.
                            String goalTypeStr = parser.nextText().trim();
                            if (!StringUtil.isNullOrEmpty(goalTypeStr)) {
                                _goalType = GoalType.toGoalType(Integer.valueOf(goalTypeStr));
                            }
                            break;
                        case "readings":
                            // The list is cleared first, so a repeated Readings element replaces
                            // the earlier readings instead of adding to them.
                            _readings.clear();
                            _readings.addAll(XmlUtil.parseList(parser, "Reading", "Readings", Reading.class).getObjectList());
                            break;
                        case "title":
                            _title = parser.nextText();
                            break;
                        case "titleinfo":
                            TitleInfo titleInfo = new TitleInfo();
                            // TitleInfo reads its own children until its closing TitleInfo tag, so
                            // this loop resumes after that element.
                            titleInfo.parse(parser, "TitleInfo");
                            _titleInfo = titleInfo;
                            break;
                        case "compliancetype":
                            String complianceTypeStr = parser.nextText().trim();
                            if (!StringUtil.isNullOrEmpty(complianceTypeStr)) {
                                _complianceType = ComplianceType.toComplianceType(Integer.valueOf(complianceTypeStr));
                            }
                            break;
                        case "notes":
                            // As with readings, a repeated Notes element replaces the earlier
                            // notes.
                            _notes.clear();
                            XmlUtil.parseStringArray(parser, type, _notes,"Notes");
                            break;
                    }
                    break;
            }
            type = parser.next();
        }
    }

    /**
     * Uses the title info's item text, or the goal type's name when that text is empty, and places
     * it with the targets into the pattern string chosen by the comparison code. For example,
     * "gtlt" with targets 120 and 140 fills wp_goal_gtlt with the item, 120 and 140.
     */
    public String details(Context context) {
        String goalEval = getTitleInfo().getItem();
        if (StringUtil.isNullOrEmpty(goalEval)) {
            goalEval = getGoalType().getName(context);
        }

        switch(getTitleInfo().getPattern()) {
            case "eq":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_eq, goalEval, getTitleInfo().getTarget1());
            case "neq":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_neq, goalEval, getTitleInfo().getTarget1());
            case "gt":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_gt, goalEval, getTitleInfo().getTarget1());
            case "gte":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_gte, goalEval, getTitleInfo().getTarget1());
            // The lt and lte patterns use only target 2, while eq, neq, gt and gte use only target
            // 1.
            case "lt":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_lt, goalEval, getTitleInfo().getTarget2());
            case "lte":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_lte, goalEval, getTitleInfo().getTarget2());
            case "gtlt":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_gtlt, goalEval, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());
            case "gtlte":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_gtlte, goalEval, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());
            case "gtelt":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_gtelt, goalEval, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());
            case "gtelte":
                return StringUtil.getBidiStringFromResources(context, R.string.wp_goal_gtelte, goalEval, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());
            // Any other pattern string, including an empty one, returns the stored title
            // unchanged.
            default:
                return getTitle();
        }
    }

    /**
     * Rebuilds goals through the Parcel constructor, so the read order there must match
     * writeToParcel.
     */
    public static final Parcelable.Creator<Goal> CREATOR = new Parcelable.Creator<Goal>() {
        @Override
        public Goal createFromParcel(Parcel in) {
            return new Goal(in);
        }

        @Override
        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };
}
