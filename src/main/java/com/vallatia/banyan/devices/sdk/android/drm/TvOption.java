package com.vallatia.banyan.devices.sdk.android.drm;

/**
 * One category of the TV options dialog (e.g. "Language"): its name, its choices and the index of
 * the choice in use.
 */
public class TvOption {

    private String rootOptionName;
    private String[] options;
    private int optionSelected;

    public String getRootOptionName() {
        return rootOptionName;
    }

    public void setRootOptionName(String rootOptionName) {
        this.rootOptionName = rootOptionName;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public int getOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(int optionSelected) {
        this.optionSelected = optionSelected;
    }
}
