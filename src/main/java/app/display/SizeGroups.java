package app.display;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Sizes grouped by their aspect ratio, each group smallest first.
 */
public class SizeGroups {

    public final Map<AspectRatio, SortedSet<Size2>> groups = new LinkedHashMap<>();

    public void add(Size2 size) {
        AspectRatio ratio = AspectRatio.of(size.getWidth(), size.getHeight());
        SortedSet<Size2> sizes = groups.get(ratio);
        if (sizes == null) {
            sizes = new TreeSet<>();
            groups.put(ratio, sizes);
        }
        sizes.add(size);
    }

    public void clear() {
        groups.clear();
    }

    public boolean isEmpty() {
        return groups.isEmpty();
    }

    /**
     * The ratios held; removing one from this set drops its sizes.
     */
    public Set<AspectRatio> getRatios() {
        return groups.keySet();
    }

    /**
     * The sizes of one ratio, or null when none has it.
     */
    public SortedSet<Size2> getSizes(AspectRatio ratio) {
        return groups.get(ratio);
    }
}
