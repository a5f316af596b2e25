/*
 * Holds one license's fields and checks them three ways. The token must equal a SHA-256 hex digest
 * built from the other fields, the expiry date must still lie ahead, and the software name must
 * match a fixed string. validate runs the checks in that order and throws LicenseException for the
 * first one that fails. The digest is computed on the first token check and kept in a field for
 * later calls.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.util.Base64;
import android.util.Log;

import com.ixmelix.android.affdex.sdk.LicenseException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LicenseChecker {
    private static String vendor = "Vendor-internal";
    private String token;
    private String licensee;
    private String expiryDate;
    private String appId;
    private String software;
    private String digest;

    /**
     * LicenseChecker constructor
     * @param token         The token to validate, expected to equal the computed SHA-256 digest
     * @param licensee      The licensee
     * @param expiryDate    The license expiry date as a String (yyyy-MM-dd)
     * @param appId         The application ID
     * @param software      The SDK target software
     */
    LicenseChecker(String token, String licensee, String expiryDate, String appId, String software){
        this.token = token;
        this.licensee = licensee;
        this.expiryDate = expiryDate;
        this.appId = appId;
        this.software = software;
    }

    /**
     * Computes the SHA-256 digest of the license fields as a 64 character hex string
     */
    private void computeDigest(){
        MessageDigest md = null;
        try {
            // The digest input joins a decoded prefix, appId, expiryDate, licensee, software and a
            // decoded suffix in this fixed order. Reordering the parts or changing any field
            // changes the digest, so every issued token would stop matching.
            String str = new String(Base64.decode("eGVkQWZm",Base64.DEFAULT)) +  appId + expiryDate + licensee + software + new String(Base64.decode("U0RL",Base64.DEFAULT));
            md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = md.digest(str.getBytes());
            // Signum 1 reads the 32 digest bytes as a non-negative number, so a first byte of 0x80
            // or more does not produce a minus sign.
            BigInteger bigInt = new BigInteger(1, bytes);
            // %064x zero-pads to 64 lowercase hex digits, so a digest whose first byte is 0x00
            // still starts with "00". Because equals is case-sensitive, tokens must be lowercase
            // hex.
            digest = String.format("%064x", bigInt);
        } catch (NoSuchAlgorithmException e) {
            Log.v("License","failed to get instance of MessageDigest using SHA-256 algorithm");
        }
    }

    /**
     * Checks if the provided token has not expired
     * @return Returns true if not expired
     */
    boolean isNotExpired() {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // The date parses to midnight at the start of that day in the default time zone, so
            // the license stops passing when the expiry day begins.
            Date then = df.parse(expiryDate);
            Date now = new Date();
            return now.before(then);
        } catch (ParseException e) {}
        // A date that cannot be parsed counts as expired.
        return false;
    }

    /**
     * Checks if the token is valid by comparing the computed SHA-256 digest with the provided token
     * @return Returns true if the computed digest is the same as the provided token
     */
    boolean isTokenValid() {
        // After the first call the cached digest is reused.
        if(digest == null){
            computeDigest();
        }
        return digest.equals(token);
    }

    boolean isSoftwareValid(){
        // This is an exact, case-sensitive match, and software must be non-null.
        return software.equals("Affdex SDK");
    }

    /**
     * Validates a token by checking that it is valid, not expired and for this software
     * @throws LicenseException
     */
    void validate() throws LicenseException{
        // The token is checked first. Since expiryDate and software are part of the digest, an
        // altered value in either fails here as an invalid token.
        if(!isTokenValid()){
            throw new LicenseException("invalid licence token: " + token);
        }
        if(!isNotExpired()){
            throw new LicenseException("license expired on: " + expiryDate);
        }
        if(!isSoftwareValid()){
            throw new LicenseException("provided license is for different software: " + software);
        }
    }
}
