/*
 * Base class for the API tests: it performs requests through MockMvc and offers helpers that sign
 * accounts up and in, attach bearer tokens, send JSON and multipart bodies, and find the ids of
 * new directories and files by listing their parent. The helpers build on one another, e.g. user()
 * uses newEmail, signUp and token, and mkdir uses send and idIn, so each test reads as a sequence
 * of API calls.
 */
package com.example.demo;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.example.demo.repositories.AccountRepository;
import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Runs the whole program on H2 and calls it through the real filter chain with real JWTs.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "storage.upload-dir=target/test-uploads")
@AutoConfigureMockMvc
@AutoConfigureTestDatabase
abstract class ApiTestSupport {
    /**
     * One shared password for the accounts made by user() and admin().
     */
    static final String PASSWORD = "secret";
    /**
     * Static so every test class in the JVM draws from one counter; the Spring context, and with
     * it the database, is reused between test classes with the same setup, and a unique number per
     * email keeps sign-ups from colliding.
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    @Autowired
    MockMvc mvc;

    @Autowired
    AccountRepository accountRepository;

    String newEmail() {
        return "user" + ACCOUNTS.incrementAndGet() + "@test.io";
    }

    ResultActions signUp(String email, String password) throws Exception {
        return mvc.perform(post("/api/v1/Account/SignUp").contentType(MediaType.APPLICATION_JSON)
                .content("{\"email\":\"%s\",\"password\":\"%s\"}".formatted(email, password)));
    }

    ResultActions signIn(String email, String password) throws Exception {
        return mvc.perform(post("/api/v1/Account/SignIn").contentType(MediaType.APPLICATION_JSON)
                .content("{\"email\":\"%s\",\"password\":\"%s\"}".formatted(email, password)));
    }

    String token(String email, String password) throws Exception {
        // Sign-in answers with the token as the whole response body, which is returned as it is; a
        // failed sign-in fails the test here.
        return signIn(email, password).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** Signs a new user up and in, and returns its token. */
    String user() throws Exception {
        String email = newEmail();
        signUp(email, PASSWORD).andExpect(status().isCreated());
        return token(email, PASSWORD);
    }

    /** An admin made as the README says: sign up, then the role set to ROLE_ADMIN in the database. */
    String admin() throws Exception {
        String email = newEmail();
        signUp(email, PASSWORD).andExpect(status().isCreated());
        // The role is changed straight through the repository; since JwtFilter reloads the account
        // on each request, the new role applies to every call made with the token taken next.
        accountRepository.findByEmail(email).ifPresent(account -> {
            account.setRole("ROLE_ADMIN");
            accountRepository.save(account);
        });
        return token(email, PASSWORD);
    }

    ResultActions call(String token, MockHttpServletRequestBuilder request) throws Exception {
        // Adds the Bearer prefix that JwtFilter looks for.
        return mvc.perform(request.header(HttpHeaders.AUTHORIZATION, "Bearer " + token));
    }

    ResultActions send(String token, MockHttpServletRequestBuilder request, String json) throws Exception {
        return call(token, request.contentType(MediaType.APPLICATION_JSON).content(json));
    }

    <T> T read(String token, String url, String jsonPath) throws Exception {
        // Fails the test unless the GET answers 200.
        String body = call(token, get(url)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // The result is cast unchecked to T; numbers come back as Integer or Long, so callers ask
        // for Number and call longValue.
        return JsonPath.read(body, jsonPath);
    }

    /** The id of the one entry named name in a listing. */
    long idIn(String token, String url, String name) throws Exception {
        // Matches name in directory listings and fileName in file listings; with duplicates the
        // first match wins, and with none get(0) throws, failing the test.
        List<Number> ids = read(token, url, "$[?(@.name == '%s' || @.fileName == '%s')].id".formatted(name, name));
        return ids.get(0).longValue();
    }

    long rootId(String token) throws Exception {
        // The explicit type argument is needed because T can't be inferred through the chained
        // longValue call.
        return this.<Number>read(token, "/api/v1/Directory/GetRoot", "$.id").longValue();
    }

    /** Creates a directory through api ("/api/v1" or "/api/v1/Admin") and returns its id. */
    long mkdir(String token, String api, String name, long parentId) throws Exception {
        // Creation returns no id, so the new directory is found by name in its parent's listing
        // afterwards, which needs the name to be unique within that parent.
        send(token, post(api + "/Directory"), "{\"name\":\"%s\",\"parentId\":%d}".formatted(name, parentId))
                .andExpect(status().isOk());
        return idIn(token, api + "/Directory/GetByDirectory/" + parentId, name);
    }

    /** Creates a file record through api and returns its id. */
    long newFile(String token, String api, String name, long directoryId, String password, boolean shared)
            throws Exception {
        // The id is then read back from the directory listing by name, as in mkdir.
        send(token, post(api + "/Files"), "{\"name\":\"%s\",\"directoryId\":%d,\"password\":\"%s\",\"shared\":%b}"
                .formatted(name, directoryId, password, shared)).andExpect(status().isOk());
        return idIn(token, api + "/Files/GetByDirectory/" + directoryId, name);
    }

    ResultActions upload(String token, String api, long fileId, String name, String content) throws Exception {
        // PUT multipart with one part named file, holding the content bytes as plain text under
        // the given client file name.
        return call(token, multipart(HttpMethod.PUT, api + "/Storage/Upload/" + fileId)
                .file(new MockMultipartFile("file", name, MediaType.TEXT_PLAIN_VALUE, content.getBytes())));
    }

    /** A 400 from ApiExceptionHandler with the given message. */
    ResultMatcher refused(String message) {
        // Both the 400 status and the exact message must match.
        return ResultMatcher.matchAll(status().isBadRequest(), jsonPath("$.message").value(message));
    }

    long accountId(String token) throws Exception {
        // Reads the account id from the current-account endpoint, for admin paths that take an
        // account id.
        return this.<Number>read(token, "/api/v1/Account/Me", "$.id").longValue();
    }
}
