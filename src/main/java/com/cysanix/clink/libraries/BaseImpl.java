package com.cysanix.clink.libraries;

import android.content.Context;
import android.os.Build;

import com.cysanix.clink.libraries.utils.DeviceInfo;
import com.cysanix.clink.libraries.utils.GsonUtil;

import java.lang.reflect.Type;

/**
 * Shared base for components. It holds context, options and device info, and works out whether
 * backup or restore is supported.
 */
public class BaseImpl
{
    /**
     * The Constant DEFAULT_IO_BUFFER.
     */
    public final static int DEFAULT_IO_BUFFER = 1024 * 8;

    /**
     * The context.
     */
    public Context context;

    /**
     * The options.
     */
    public ComponentOptions options;

    /**
     * The device info.
     */
    public DeviceInfo deviceInfo;

    /**
     * The list type.
     */
    public Type listType = null;

    /**
     * Instantiates a new base impl.
     *
     * @param context_ the context_
     * @param options_ the options_
     */
    public BaseImpl(Context context_, ComponentOptions options_)
    {
        context = context_;
        options = options_;
        deviceInfo = new DeviceInfo(context);
    }

    /**
     * Returns the backup support code.
     *
     * @return the backup support code
     */
    public Integer getBackupSupportCode()
    {
        // 0 means supported, 1000 an unsupported manufacturer, 2000 a listed model. Restore gives
        // the same result.
        Integer supported = getSupportCodeForManufacturerAndDevice();
        if (supported != 0)
            return supported.intValue();
        else {
            return 0;
        }
    }

    /**
     * Returns the restore support code.
     *
     * @return the restore support code
     */
    public Integer getRestoreSupportCode()
    {
        Integer supported = getSupportCodeForManufacturerAndDevice();
        if (supported != 0)
            return supported.intValue();
        else {
            return 0;
        }
    }

    /**
     * Returns the support code for device.
     *
     * @return the support code for device
     */
    public int getSupportCodeForDevice()
    {
        // The model is lowercased, so NOT_SUPPORTED_DEVICE keys must be lowercase to match.
        String deviceId = Build.MODEL.toLowerCase();

        if (ClinkSupportConst.NOT_SUPPORTED_DEVICE.containsKey(deviceId))
        {
            //2000:not support device
            return 2000;
        }
        return 0;
    }

    /**
     * Returns the support code for manufacturer and device.
     *
     * @return the support code for manufacturer and device
     */
    public int getSupportCodeForManufacturerAndDevice()
    {
        // The manufacturer is checked first, so a device failing both checks reports 1000.
        int unsupported = isSupportManufacturer();
        if (unsupported != 0)
            return unsupported;

        unsupported = getSupportCodeForDevice();
        if (unsupported != 0)
            return unsupported;
        return 0;
    }

    /**
     * Checks if is on external sd card.
     *
     * @param filePath the file path
     * @return true, if is on external sd card
     */
    public boolean isOnExternalSdCard(String filePath)
    {
        // Case-sensitive prefix match on these fixed mount paths only. Any other card path returns
        // false, and a null path throws.
        if (filePath.startsWith("/storage/extSdCard/") ||
            filePath.startsWith("/mnt/sdcard/external_sd/") ||
            filePath.startsWith("/storage/external_SD/") ||
            filePath.startsWith("/storage/sdcard1/"))
            return true;
        return false;
    }

    /**
     * Checks if is support manufacturer.
     *
     * @return 0 if supported, 1000 otherwise
     */
    public int isSupportManufacturer()
    {
        String manufacturer_id = Build.MANUFACTURER.toLowerCase();
        if (ClinkSupportConst.SUPPORT_MANUFACTURER.containsKey(manufacturer_id))
            return 0;
        return 1000;
    }

    /**
     * json reader.
     *
     * @param filePath_ the file path_
     * @param clazz_    the claz _
     * @param Id        the id
     * @return the object
     */
    public Object jsonReader(String filePath_, Type clazz_, String Id)
    {
        // When a header with data is recorded for Id, its size is passed to the reader. Otherwise
        // the overload without a header size is used.
        HeaderInfo Info = HeaderIO.readHeader(Id);
        if(Info != null && Info.data != null) {
            return GsonUtil.jsonReader(filePath_, clazz_, Id, Info.getHeaderSize());
        }
        return GsonUtil.jsonReader(filePath_, clazz_, Id);
    }

    /**
     * json writer.
     *
     * @param filePath_  the file path_
     * @param object_ the object_
     * @return the result code
     */
    public UDM.RESULT_CODE jsonWriter(String filePath_, Object object_, Type clazz_, String Id)
    {
        return GsonUtil.jsonWriter(filePath_, object_, clazz_, Id, true);
    }

}
