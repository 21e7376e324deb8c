/*
 * Identifies a contact by a single address so duplicates can be found in hashed collections. When
 * byEmail is true the address is compared as a normalized mobile number; otherwise it is compared
 * as a lower-cased email. The hash is computed once in the constructor with the same normalization
 * that equals uses. It is parcelled with the other fields rather than recomputed.
 */
package com.skt.prod.cloud.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.PhoneNumbers;
import app.util2.ValidatorUtil;
import app.util3.InputPatternChecker;

public class UniqueContactData implements Parcelable {
    public final String nickname;

    public final String phoneNumber;
    public final boolean byEmail;

    /**
     * Set in the constructor or read back from a parcel; hashCode returns it unchanged.
     */
    public final int hash;

    public UniqueContactData(String nickname, String phoneNumber, boolean byEmail) {
        this.nickname = nickname;
        this.phoneNumber = phoneNumber;
        this.byEmail = byEmail;

        // When byEmail is true the address is normalized as a phone number. Inputs that
        // PhoneNumbers.normalizeNumber maps to the same string get equal hashes, matching the
        // normalized comparison in equals.
        if (byEmail) {
            String phoneNumberNorm = PhoneNumbers.normalizeNumber(phoneNumber);
            this.hash = phoneNumberNorm.hashCode();
        } else {
            // equals() compares case-insensitively, so the hash must too
            this.hash = phoneNumber.toLowerCase().hashCode();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof UniqueContactData)) {
            return false;
        }

        UniqueContactData o = (UniqueContactData)other;
        // Equality holds only when both normalized addresses pass the pattern check for their kind
        // and then match. Which kind to check is taken from this object's byEmail alone.
        if (this.byEmail) {
            String normalizedNumberA = PhoneNumbers.normalizeNumber(this.phoneNumber);
            String normalizedNumberB = PhoneNumbers.normalizeNumber(o.phoneNumber);

            if (InputPatternChecker.isMobile(normalizedNumberA) && InputPatternChecker.isMobile(normalizedNumberB)) {
                if (ValidatorUtil.equalsNullSafe(normalizedNumberA, normalizedNumberB)) {
                    return true;
                }
            }
        } else {
            String normalizedNumberA = this.phoneNumber.toLowerCase();
            String normalizedNumberB = o.phoneNumber.toLowerCase();

            if (InputPatternChecker.isEmail(normalizedNumberA) && InputPatternChecker.isEmail(normalizedNumberB)) {
                if (normalizedNumberA.equals(normalizedNumberB)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    public static final Parcelable.Creator<UniqueContactData> CREATOR = new Parcelable.Creator<UniqueContactData>() {
        public UniqueContactData createFromParcel(Parcel in) {
            return new UniqueContactData(in);
        }

        public UniqueContactData[] newArray(int size) {
            return new UniqueContactData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; byEmail travels as one byte, 1 for
     * true.
     */
    public UniqueContactData(Parcel in) {
        this.nickname = in.readString();
        this.phoneNumber = in.readString();
        this.byEmail = in.readByte() != 0;
        this.hash = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(phoneNumber);
        dest.writeByte((byte)(byEmail ? 1 : 0));
        dest.writeInt(hash);
    }
}
