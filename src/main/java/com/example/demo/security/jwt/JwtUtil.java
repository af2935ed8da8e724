/*
 * Issues and checks HMAC-signed JWTs whose subject is the account email; one key and one lifetime,
 * both read from configuration at startup, serve every token.
 */
package com.example.demo.security.jwt;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JwtUtil {
    private final SecretKey key;
    private final Duration lifetime;

    public JwtUtil(@Value("${jwt.secret}") String secret, @Value("${jwt.lifetime}") Duration lifetime) {
        // The secret's UTF-8 bytes become the key; Keys.hmacShaKeyFor rejects keys shorter than
        // 256 bits, so a secret under 32 ASCII characters stops startup, and signWith picks HS256,
        // HS384 or HS512 from the key length.
        this.key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
        this.lifetime = lifetime;
    }

    public String generateToken(String email) {
        Date now = new Date();
        // Example: with a lifetime of one hour the expiry is 3,600,000 ms after issuedAt, and the
        // parser below rejects the token once that moment passes.
        return Jwts.builder()
                .subject(email)
                .issuedAt(now)
                .expiration(new Date(now.getTime() + lifetime.toMillis()))
                .signWith(key)
                .compact();
    }

    /**
     * Returns the email the token was issued for; a forged, malformed or expired token throws
     * JwtException.
     */
    public String validateTokenAndRetrieveEmail(String token) {
        return Jwts.parser().verifyWith(key).build()
                .parseSignedClaims(token)
                .getPayload()
                .getSubject();
    }
}
