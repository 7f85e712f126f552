/*
 * Declares one custom permission name as a constant in a nested class.
 */
package com.teltenor.sichuan.ctest.ebook;

public final class Manifest {
    public static final class permission {
        public static final String SENDMAIL="oem.permission.SENDMAIL";
    }
}
