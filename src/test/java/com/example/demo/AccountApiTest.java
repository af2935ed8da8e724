/*
 * End-to-end checks of sign-up, sign-in, the current-account endpoint, password change, admin
 * account management, CORS headers and the API docs, each test making fresh accounts through
 * ApiTestSupport so the tests don't depend on one another.
 */
package com.example.demo;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;

class AccountApiTest extends ApiTestSupport {

    @Test
    void signUpGivesDefaultStorageWithRootAndRefusesTakenEmail() throws Exception {
        String email = newEmail();
        // Sign-up answers 201, and the new account then has the 100 MB default storage and a root
        // directory named root, so registration must create both.
        signUp(email, PASSWORD).andExpect(status().isCreated());
        String token = token(email, PASSWORD);
        call(token, get("/api/v1/Storage/Info")).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 100 MB"));
        call(token, get("/api/v1/Directory/GetRoot")).andExpect(jsonPath("$.name").value("root"));

        // The same email again, even with another password, is refused with the duplicate-email
        // message.
        signUp(email, "other").andExpect(refused("Пользователь с такой почтой уже существует"));
    }

    @Test
    void signInRefusesWrongPasswordAndUnknownEmail() throws Exception {
        String email = newEmail();
        signUp(email, PASSWORD);
        // A wrong password gets the login error message.
        signIn(email, "wrong").andExpect(refused("Неправильные логин или пароль"));
        // An unknown email is checked only for the 400 status.
        signIn(newEmail(), PASSWORD).andExpect(status().isBadRequest());
    }

    @Test
    void meNeedsAValidToken() throws Exception {
        String email = newEmail();
        signUp(email, PASSWORD);
        // The response has id, email and role but no password field; ROLE_USER is the role plain
        // sign-up gives.
        call(token(email, PASSWORD), get("/api/v1/Account/Me")).andExpect(status().isOk())
                .andExpect(jsonPath("$.email").value(email))
                .andExpect(jsonPath("$.role").value("ROLE_USER"))
                .andExpect(jsonPath("$.password").doesNotExist());
        // No header and a malformed token both leave the request unauthenticated in JwtFilter, and
        // the endpoint answers 403.
        mvc.perform(get("/api/v1/Account/Me")).andExpect(status().isForbidden());
        call("not.a.token", get("/api/v1/Account/Me")).andExpect(status().isForbidden());
    }

    @Test
    void updateChangesThePassword() throws Exception {
        String email = newEmail();
        signUp(email, PASSWORD);
        send(token(email, PASSWORD), put("/api/v1/Account/Update"), "{\"password\":\"changed\"}")
                .andExpect(status().isOk());
        // The old password stops working right after the update, showing the new hash was
        // committed.
        signIn(email, PASSWORD).andExpect(status().isBadRequest());
        signIn(email, "changed").andExpect(status().isOk());
    }

    @Test
    void adminCreatesEditsAndDeletesAccounts() throws Exception {
        String admin = admin();
        String email = newEmail();
        // admin true makes the account ROLE_ADMIN and diskSize 300 sizes its storage, both checked
        // below through its own token.
        send(admin, post("/api/v1/Admin/Account"),
                "{\"email\":\"%s\",\"password\":\"p\",\"diskSize\":300,\"admin\":true}".formatted(email))
                .andExpect(status().isOk());
        String created = token(email, "p");
        long id = accountId(created);
        call(created, get("/api/v1/Storage/Info")).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 300 MB"));
        // A plain user on an admin path gets 403, while the admin sees the created account.
        call(user(), get("/api/v1/Admin/Account/" + id)).andExpect(status().isForbidden());
        call(admin, get("/api/v1/Admin/Account/" + id)).andExpect(jsonPath("$.role").value("ROLE_ADMIN"));

        String renamed = newEmail();
        // The edit replaces email, password and role and sets 70 MB free; the new email and the
        // password q are used for the later sign-in.
        send(admin, put("/api/v1/Admin/Account/" + id),
                "{\"email\":\"%s\",\"password\":\"q\",\"diskSize\":70,\"admin\":false}".formatted(renamed))
                .andExpect(status().isOk());
        call(admin, get("/api/v1/Admin/Account/" + id))
                .andExpect(jsonPath("$.email").value(renamed))
                .andExpect(jsonPath("$.role").value("ROLE_USER"));
        call(admin, get("/api/v1/Admin/Storage/Info/" + id)).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 70 MB"));
        String user = token(renamed, "q");

        // a tree with content keeps no foreign key from blocking the deletion
        long a = mkdir(user, "/api/v1", "a", rootId(user));
        mkdir(user, "/api/v1", "b", a);
        newFile(user, "/api/v1", "f", a, "", true);

        // Deleting the account removes its storage and tree; afterwards the id lookup is a 400 and
        // the email is free for a new sign-up.
        call(admin, delete("/api/v1/Admin/Account/" + id)).andExpect(status().isOk());
        call(admin, get("/api/v1/Admin/Account/" + id)).andExpect(status().isBadRequest());
        signUp(renamed, "again").andExpect(status().isCreated());
    }

    @Test
    void pagesOnOtherOriginsGetCorsHeaders() throws Exception {
        String origin = "http://page.test";
        // A simple GET from another origin gets that origin echoed back in
        // Access-Control-Allow-Origin.
        call(user(), get("/api/v1/Account/Me").header(HttpHeaders.ORIGIN, origin))
                .andExpect(status().isOk())
                .andExpect(header().string(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN, origin));
        // The preflight OPTIONS carries no token and still answers 200 with the same header, so
        // preflights get through the security chain.
        mvc.perform(options("/api/v1/Account/Me").header(HttpHeaders.ORIGIN, origin)
                        .header(HttpHeaders.ACCESS_CONTROL_REQUEST_METHOD, "GET")
                        .header(HttpHeaders.ACCESS_CONTROL_REQUEST_HEADERS, "authorization"))
                .andExpect(status().isOk())
                .andExpect(header().string(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN, origin));
    }

    @Test
    void swaggerListsTheEndpoints() throws Exception {
        // The docs group named api must list admin endpoints such as the admin upload path, and
        // the Swagger UI page must load.
        mvc.perform(get("/v3/api-docs/api")).andExpect(status().isOk())
                .andExpect(jsonPath("$.paths.keys()", hasItem("/api/v1/Admin/Storage/Upload/{id}")));
        mvc.perform(get("/swagger-ui/index.html")).andExpect(status().isOk());
    }
}
