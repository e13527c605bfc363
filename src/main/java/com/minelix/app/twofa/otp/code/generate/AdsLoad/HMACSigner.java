/*
 * Computes an HMAC-SHA256 over the UTF-8 bytes of a string with a UTF-8 key and returns it as
 * lowercase hex. Each call builds a new Mac, so it keeps no state between calls and can be called
 * from any thread.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSigner {
    /**
     * Вычисляет HMAC-SHA256 для строки
     * @param requestBody Подписываемая строка
     * @param secretKey   Секретный ключ
     * @return HEX-строка HMAC-SHA256
     */
    public static String generateHMAC(String requestBody, String secretKey) throws Exception {
        try {
            // Создаём экземпляр HMAC-SHA256
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    secretKey.getBytes(StandardCharsets.UTF_8),
                    "HmacSHA256"
            );
            // An InvalidKeyException from init is not caught below and leaves the method unchanged
            // through the throws clause.
            sha256Hmac.init(secretKeySpec);

            byte[] rawHmac = sha256Hmac.doFinal(requestBody.getBytes(StandardCharsets.UTF_8));

            // HEX
            StringBuilder hexString = new StringBuilder();
            for (byte b : rawHmac) {
                // "%02x" pads each byte to two lowercase digits, so 10 becomes "0a" and -1 becomes
                // "ff". The 32-byte digest therefore always gives a 64-character string.
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new Exception("Error generating HMAC: " + e.getMessage());
        }
    }
}
