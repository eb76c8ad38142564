/*
 * Wraps a file path for upload. The path is the data sent. The file name serves as the id, the log
 * name and the SMS text. The content type replaces Packet's JSON default and is also the log code.
 * The SMS fallback starts off.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;

import java.io.File;

/**
 * A local file to upload; its data is the file path and its id the file name. A file cannot go by
 * SMS.
 */
public class FilePacket extends Packet {

    private static final int RETRIES = 2;

    private final String path;
    private final String name;
    private final String contentType;

    public FilePacket(SendPacketServiceListener listener, String path, String contentType) {
        // getName() keeps only the part after the last separator, so "/sdcard/a/b.jpg" gives
        // "b.jpg". Two files with the same name in one queue therefore share an id.
        this(listener, path, new File(path).getName(), contentType);
    }

    private FilePacket(SendPacketServiceListener listener, String path, String name, String contentType) {
        super(listener, name, contentType, false);
        this.path = path;
        this.name = name;
        this.contentType = contentType;
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public String getData() {
        return path;
    }

    @Override
    public String getDataForSms() {
        return name;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public int getRetries() {
        return RETRIES;
    }
}
