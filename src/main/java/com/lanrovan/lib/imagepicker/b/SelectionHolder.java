/*
 * Keeps one process-wide set of selection data: the selected paths, all paths, a current index and
 * a selection limit. setData stores the given list references and marks the holder active, and
 * reset drops them and marks it inactive. Until setData is called, and after reset, the list
 * getters return null and the numbers are 0.
 */
package com.lanrovan.lib.imagepicker.b;

import java.util.List;

public class SelectionHolder {

    /**
     * Created eagerly when the class loads, so getInstance needs no null check or locking.
     */
    private static SelectionHolder instance = new SelectionHolder();

    private List<String> selectedPaths;

    private List<String> allPaths;

    private int selectIndex;

    private int maxSelectNum;

    private boolean active;

    private SelectionHolder() {}

    public static SelectionHolder getInstance() {
        return instance;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public List<String> getAllPaths() {
        return allPaths;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public int getMaxSelectNum() {
        return maxSelectNum;
    }

    public boolean isActive() {
        return active;
    }

    public void setData(List<String> selectData, List<String> allData, int selectIndex, int selectNumMax) {
        this.selectedPaths = selectData;
        this.allPaths = allData;
        this.selectIndex = selectIndex;
        this.maxSelectNum = selectNumMax;
        active = true;
    }

    public void reset() {
        selectedPaths = null;
        allPaths = null;
        selectIndex = 0;
        maxSelectNum = 0;
        active = false;
    }
}
