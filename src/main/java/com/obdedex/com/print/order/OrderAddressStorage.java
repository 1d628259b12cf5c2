/*
 * Saves one OrderAddress to a hidden file in the app file folder and reads it back, using an
 * Android Parcel as the byte format. save writes the address into a Parcel, marshalls it and
 * writes the bytes to the file from getAddressFile; load reads that same file, unmarshalls the
 * bytes into a fresh Parcel and reads the address back.
 */
package com.obdedex.com.print.order;

import android.os.Parcel;

import com.obdedex.com.AppState;
import com.obdedex.com.print.order.model.OrderAddress;
import com.obdedex.com.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class OrderAddressStorage {

    /**
     * Every save overwrites this one fixed file, so only the most recent address is kept.
     */
    private static File getAddressFile() {
        return new File(AppState.getInstance().getAppFileFolder(), ".order-address");
    }

    public static void save(OrderAddress address) {
        File file = getAddressFile();
        Parcel p = Parcel.obtain();
        // writeParcelable records the class along with the fields, which is why load reads it with
        // readParcelable and the OrderAddress class loader.
        p.writeParcelable(address,0);
        byte[] data = p.marshall();
        try {
            // A failed write is only logged; the caller gets no signal that nothing was stored.
            FileUtils.writeBytes(data,file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        p.setDataPosition(0);
        p.recycle();
    }

    public static OrderAddress load() {
        File file = getAddressFile();
        Parcel p = Parcel.obtain();
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized to the whole file, and only the n bytes actually returned by the
            // single read are unmarshalled; an empty file unmarshalls nothing.
            byte[] data = new byte[(int)file.length()];
            int n = in.read(data);
            if (n > 0) {
                p.unmarshall(data,0,n);
            }
            // unmarshall leaves the position at the end of the data, so it must be rewound before
            // reading.
            p.setDataPosition(0);
            OrderAddress address = p.readParcelable(OrderAddress.class.getClassLoader());
            p.recycle();
            return address;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing file or a read error ends here, so callers must handle a null address.
        return null;
    }
}
