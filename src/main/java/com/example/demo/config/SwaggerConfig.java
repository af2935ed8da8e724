/*
 * Declares the OpenAPI description for the API documentation: one local server, an HTTP bearer
 * scheme named jwtBearer for JWTs sent in the Authorization header, and a global requirement for
 * that scheme. The name in the security requirement must equal the name in @SecurityScheme, so
 * renaming one without the other breaks the link between them.
 */
package com.example.demo.config;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeIn;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;
import io.swagger.v3.oas.annotations.servers.Server;

import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;

@OpenAPIDefinition(
        info = @Info(
                title = "I/O API",
                version = "1.0",
                description = "API"
        ),
        servers = {@Server(
                description = "Локальная машина",
                url = "http://localhost:8080")},
        security = {@SecurityRequirement(name = "jwtBearer")}
)
@SecurityScheme(
        name = "jwtBearer",
        description = "Аутентификация по jwt токену",
        scheme = "bearer",
        type = SecuritySchemeType.HTTP,
        bearerFormat = "JWT",
        in = SecuritySchemeIn.HEADER,
        paramName = HttpHeaders.AUTHORIZATION
)
@Configuration
public class SwaggerConfig {

    @Bean
    GroupedOpenApi api() {
        return GroupedOpenApi.builder()
                .group("api")
                .pathsToMatch("/api/**")
                .build();
    }

}
