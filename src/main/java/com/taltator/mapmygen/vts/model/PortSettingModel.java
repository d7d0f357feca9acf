package com.taltator.mapmygen.vts.model;

/**
 * One port of the port setting list and whether it is checked. A new model starts unchecked.
 */
public class PortSettingModel {
    private String portName;
    private boolean isSelect;

    public PortSettingModel(String portName) {
        this.portName = portName;
    }

    public String getPortName() {
        return portName;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
