package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Crosswalk web engine (org.xwalk.core), which is not served and is a whole
 * engine: only the members the project calls. The list of URLs the view loaded.
 */
public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final XWalkView view;
    private final List<String> urls = new ArrayList<>();
    private int index = -1;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    void push(String url) {
        while (urls.size() > index + 1) {
            urls.remove(urls.size() - 1);
        }
        urls.add(url);
        index = urls.size() - 1;
    }

    String current() {
        return index >= 0 ? urls.get(index) : null;
    }

    public boolean canGoBack() {
        return index > 0;
    }

    public void navigate(Direction direction, int steps) {
        int target = direction == Direction.BACKWARD ? index - steps : index + steps;
        if (target >= 0 && target < urls.size()) {
            index = target;
            view.show(urls.get(index));
        }
    }

    public void clear() {
        String url = current();
        urls.clear();
        index = -1;
        if (url != null) {
            push(url);
        }
    }
}
