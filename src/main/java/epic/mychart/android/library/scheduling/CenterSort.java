package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.text.Collator;
import java.util.Comparator;

/**
 * A Comparator sorter for Categories that sorts by name and keeps the item with the ID "#" at the end.
 */
public class CenterSort implements Comparator<Category> {
    @Override
    public int compare(Category c1, Category c2) {
        // Equal categories return 0 before the ID checks, so a category compared with itself never
        // reaches the collator.
        if(c1.equals(c2)) {
            return 0;
        } else if(c1.getID().equals("#") && !c2.getID().equals("#")) {
            return 1;
        } else if(c2.getID().equals("#") && !c1.getID().equals("#")) {
            return -1;
        } else {
            Collator collator = Collator.getInstance(LocaleUtil.getLanguageLocale());
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            // SECONDARY strength ignores case but not accents: "clinic" and "Clinic" compare
            // equal, while "e" and "é" do not.
            collator.setStrength(Collator.SECONDARY);
            return collator.compare(c1.getName(), c2.getName());
        }
    }
}
