package com.intel.context.util;

import java.text.NumberFormat;
import java.util.Locale;

public final class ByteFormatter {

    /**
     * Instances of this class must not be constructed
     */
    private ByteFormatter() {        
    }

    /**
     * Gets the number of bytes converted to megabytes (MB)
     * 
     * @param bytesToCovert Number of bytes to be converted to megabytes
     * @return The number of bytes converted to megabytes (MB)
     *         0 If the conversion failed
     */
    public static float toMegabytes(long bytesToCovert) { 
    	// Stays 0 when formatting or parsing throws, so 0 also stands for a failed conversion.
    	float megabytesConvertedRounded = 0.0f;
        try {
            // The US locale gives a '.' decimal separator, which Float.parseFloat needs to read
            // the formatted text back.
            NumberFormat formatter = NumberFormat.getInstance(Locale.US);
            formatter.setMinimumFractionDigits(2);
            formatter.setMaximumFractionDigits(2);
            // Grouping is off because a separator such as "1,024.00" would make the parse fail.
            formatter.setGroupingUsed(false);

            int BYTES_PER_MEGABYTE = 1024 * 1024;
            // Divides by 1048576 and rounds to two decimals, e.g. 3000000 bytes gives 2.861...,
            // formatted "2.86", returned as 2.86f.
            float megabytesConverted = bytesToCovert / (float)BYTES_PER_MEGABYTE;
            megabytesConvertedRounded = Float.parseFloat(formatter.format(megabytesConverted));            
        } catch (Exception e) {
            e.getMessage();
        }
        
        return megabytesConvertedRounded;
    }
}
