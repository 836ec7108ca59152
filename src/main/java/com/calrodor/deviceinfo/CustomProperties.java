package com.calrodor.deviceinfo;

/**
 * A property group defined by the application, registered with
 * {@link DataCollector#registerCustomProperty(CustomProperties)}. Its values are stored in the
 * data section under {@link #getPropertyName()}.
 */
public interface CustomProperties extends Properties {
    String getPropertyName();
}
