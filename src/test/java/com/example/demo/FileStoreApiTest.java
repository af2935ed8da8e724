/*
 * API tests for directories, file records and stored content, run both as plain users and as
 * admins. They build trees, move and delete folders, guard file records with passwords and
 * sharing, and check that uploads, replacements and deletions charge and credit storage free space
 * in whole megabytes. contentOf reaches past the API into FileRepository to find the content path
 * on disk, so tests can check that deleted content is really gone.
 */
package com.example.demo;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.example.demo.repositories.FileRepository;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

class FileStoreApiTest extends ApiTestSupport {
    /**
     * Base paths passed to the ApiTestSupport helpers; the admin set mirrors the user set under
     * /Admin.
     */
    static final String USER_API = "/api/v1";
    static final String ADMIN_API = "/api/v1/Admin";

    /**
     * Real HTTP client on the random port, used where a MockMvc request would skip the container's
     * multipart size limit.
     */
    @Autowired
    TestRestTemplate rest;

    @Autowired
    FileRepository fileRepository;

    Path contentOf(long fileId) {
        // orElseThrow fails the test if the record is gone; a record with no uploaded content has
        // no path, and Path.of would throw on it.
        return Path.of(fileRepository.findById(fileId).orElseThrow().getActualFilePath());
    }

    @Test
    void userDirectoriesFormATree() throws Exception {
        String user = user();
        long root = rootId(user);
        // docs and pics under root, and sub under docs, form the starting tree.
        long docs = mkdir(user, USER_API, "docs", root);
        long pics = mkdir(user, USER_API, "pics", root);
        long sub = mkdir(user, USER_API, "sub", docs);
        call(user, get("/api/v1/Directory/" + sub)).andExpect(jsonPath("$.name").value("sub"));

        // One PUT renames sub to moved and puts it under pics; pics then lists only moved, and
        // docs is empty.
        send(user, put("/api/v1/Directory/" + sub), "{\"name\":\"moved\",\"parentId\":%d}".formatted(pics))
                .andExpect(status().isOk());
        call(user, get("/api/v1/Directory/GetByDirectory/" + pics)).andExpect(jsonPath("$[*].name", contains("moved")));
        call(user, get("/api/v1/Directory/GetByDirectory/" + docs)).andExpect(jsonPath("$").isEmpty());

        long deep = mkdir(user, USER_API, "deep", sub);
        // Moving sub into itself or into deep, its own child, is refused with the same message
        // each time, so no cycle can form and the name stays moved.
        for (long parent : new long[] {sub, deep}) {
            send(user, put("/api/v1/Directory/" + sub), "{\"name\":\"x\",\"parentId\":%d}".formatted(parent))
                    .andExpect(refused("Папку нельзя перенести в саму себя или во вложенную папку"));
        }
        // An open record whose 3-byte upload charges 1 MB.
        long f = newFile(user, USER_API, "f", sub, "", true);
        upload(user, USER_API, f, "a.txt", "abc").andExpect(status().isOk());
        Path content = contentOf(f);
        // Deleting pics takes moved, deep and the file record with it; the test expects free space
        // back at 100 MB and the content file gone from disk.
        call(user, delete("/api/v1/Directory/" + pics)).andExpect(status().isOk());
        // Root now lists only docs.
        call(user, get("/api/v1/Directory/GetByDirectory/" + root)).andExpect(jsonPath("$[*].name", contains("docs")));
        call(user, get("/api/v1/Storage/Info")).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 100 MB"));
        assertThat(content).doesNotExist();
    }

    @Test
    void directoriesOfAnotherAccountAreRefused() throws Exception {
        String owner = user();
        String other = user();
        long docs = mkdir(owner, USER_API, "docs", rootId(owner));
        // Each operation on another account's folder is refused: reading it, creating a child in
        // it, deleting it and listing its files, each with its own message or status.
        call(other, get("/api/v1/Directory/" + docs)).andExpect(refused("Такой папки нет или вы ей не владеете"));
        send(other, post("/api/v1/Directory"), "{\"name\":\"x\",\"parentId\":%d}".formatted(docs))
                .andExpect(refused("Неправильный путь"));
        call(other, delete("/api/v1/Directory/" + docs)).andExpect(status().isBadRequest());
        call(other, get("/api/v1/Files/GetByDirectory/" + docs)).andExpect(refused("Папка не найдена"));
    }

    @Test
    void adminWorksOnAnyAccountsTree() throws Exception {
        String user = user();
        String admin = admin();
        long userId = accountId(user);
        // The admin finds the user's root by account id, and it is the same directory the user
        // sees.
        long root = this.<Number>read(admin, "/api/v1/Admin/Directory/GetRoot/" + userId, "$.id").longValue();
        assertThat(root).isEqualTo(rootId(user));

        long a = mkdir(admin, ADMIN_API, "a", root);
        long b = mkdir(admin, ADMIN_API, "b", root);
        // The admin moves a under b and renames it a2; the user's own listing of b shows the
        // change, so admin edits act on the user's tree.
        send(admin, put("/api/v1/Admin/Directory/" + a), "{\"name\":\"a2\",\"parentId\":%d}".formatted(b))
                .andExpect(status().isOk());
        call(admin, get("/api/v1/Admin/Directory/" + a)).andExpect(jsonPath("$.name").value("a2"));
        call(user, get("/api/v1/Directory/GetByDirectory/" + b)).andExpect(jsonPath("$[*].name", contains("a2")));

        // A private record without password; the admin's 3-byte upload charges the user's storage
        // 1 MB.
        long f = newFile(admin, ADMIN_API, "f", a, "", false);
        upload(admin, ADMIN_API, f, "a.txt", "abc").andExpect(status().isOk());
        // Deleting b removes a2 and its file; the user's space is back to 100 MB and a is no
        // longer found.
        call(admin, delete("/api/v1/Admin/Directory/" + b)).andExpect(status().isOk());
        call(user, get("/api/v1/Storage/Info")).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 100 MB"));
        call(admin, get("/api/v1/Admin/Directory/" + a)).andExpect(refused("Папка не найдена"));
        // A plain user on the admin root lookup gets 403.
        call(user, get("/api/v1/Admin/Directory/GetRoot/" + userId)).andExpect(status().isForbidden());
    }

    @Test
    void fileRecordsKeepPasswordsAndPrivacy() throws Exception {
        String owner = user();
        String other = user();
        long root = rootId(owner);
        // locked has password pw and is private, while open has no password and is shared.
        long locked = newFile(owner, USER_API, "locked", root, "pw", false);
        long open = newFile(owner, USER_API, "open", root, "", true);
        call(owner, get("/api/v1/Files/" + locked).param("password", "pw")).andExpect(jsonPath("$.fileName").value("locked"));
        // Even the owner must give the right password.
        call(owner, get("/api/v1/Files/" + locked).param("password", "bad")).andExpect(refused("Неправильный пароль"));
        // Another account is refused a private file even with the right password.
        call(other, get("/api/v1/Files/" + locked).param("password", "pw")).andExpect(refused("Файл недоступен"));
        // A shared file without password is readable by another account that gives an empty
        // password.
        call(other, get("/api/v1/Files/" + open).param("password", "")).andExpect(jsonPath("$.fileName").value("open"));

        long sub = mkdir(owner, USER_API, "sub", root);
        // Moves open into sub, renames it and makes it private.
        String update = "{\"name\":\"renamed\",\"directoryId\":%d,\"shared\":false}".formatted(sub);
        // Only the owner may update; after the owner's update the renamed record sits in sub, and
        // the other account loses access because it is no longer shared.
        send(other, put("/api/v1/Files/" + open), update).andExpect(refused("Вы не владеете данным файлом"));
        send(owner, put("/api/v1/Files/" + open), update).andExpect(status().isOk());
        call(owner, get("/api/v1/Files/GetByDirectory/" + sub)).andExpect(jsonPath("$[*].fileName", contains("renamed")));
        call(other, get("/api/v1/Files/" + open).param("password", "")).andExpect(refused("Файл недоступен"));

        // Deleting the record empties the sub listing.
        call(owner, delete("/api/v1/Files/" + open)).andExpect(status().isOk());
        call(owner, get("/api/v1/Files/GetByDirectory/" + sub)).andExpect(jsonPath("$").isEmpty());
    }

    @Test
    void adminFileRecordsNeedNoPassword() throws Exception {
        String user = user();
        String admin = admin();
        long root = rootId(user);
        // The admin puts a private, password-protected record into the user's root.
        long id = newFile(admin, ADMIN_API, "f", root, "pw", false);
        // The admin path needs no password parameter.
        call(admin, get("/api/v1/Admin/Files/" + id)).andExpect(jsonPath("$.fileName").value("f"));
        // The user owns the record, since it sits in the user's tree, and reads it with its
        // password.
        call(user, get("/api/v1/Files/" + id).param("password", "pw")).andExpect(status().isOk());
        call(user, get("/api/v1/Admin/Files/" + id)).andExpect(status().isForbidden());

        long sub = mkdir(admin, ADMIN_API, "sub", root);
        // The admin can move, rename and share the record as an owner would.
        send(admin, put("/api/v1/Admin/Files/" + id), "{\"name\":\"g\",\"directoryId\":%d,\"shared\":true}".formatted(sub))
                .andExpect(status().isOk());
        call(admin, get("/api/v1/Admin/Files/GetByDirectory/" + sub)).andExpect(jsonPath("$[*].fileName", contains("g")));
        call(admin, delete("/api/v1/Admin/Files/" + id)).andExpect(status().isOk());
        // After deletion the admin lookup reports the file as not found.
        call(admin, get("/api/v1/Admin/Files/" + id)).andExpect(refused("Файл не найден"));
    }

    @Test
    void uploadAndDownloadTrackTheFreeSpace() throws Exception {
        String user = user();
        // Private record with password pw in the user's root.
        long id = newFile(user, USER_API, "f", rootId(user), "pw", false);
        upload(user, USER_API, id, "old.txt", "old").andExpect(status().isOk());
        Path old = contentOf(id);
        // Uploading again replaces the content: the old file is deleted and its 1 MB credited, and
        // hello charges 1 MB, so free space reads 99, not 98.
        upload(user, USER_API, id, "hello.txt", "hello").andExpect(status().isOk());
        assertThat(old).doesNotExist();
        call(user, get("/api/v1/Storage/Info")).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 99 MB"));
        // Download needs the password and sends the stored content with the latest upload's client
        // file name in an attachment Content-Disposition header.
        call(user, get("/api/v1/Storage/Download/" + id).param("password", "pw"))
                .andExpect(content().string("hello"))
                .andExpect(header().string(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"hello.txt\""));
        call(user, get("/api/v1/Storage/Download/" + id).param("password", "bad")).andExpect(refused("Неправильный пароль"));
        // A fresh user with the right password is still refused, since the record is private and
        // belongs to someone else.
        call(user(), get("/api/v1/Storage/Download/" + id).param("password", "pw"))
                .andExpect(refused("Вы не владеете данным файлом"));

        // Deleting the record credits its 1 MB back, returning free space to 100 MB.
        call(user, delete("/api/v1/Files/" + id)).andExpect(status().isOk());
        call(user, get("/api/v1/Storage/Info")).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 100 MB"));
    }

    @Test
    void uploadsBeyondTheFreeSpaceAreRefused() throws Exception {
        String email = newEmail();
        // diskSize 0 leaves no room: even 5 bytes round up to 1 MB, more than the 0 MB free, so
        // the upload is refused and free space stays at 0.
        send(admin(), post("/api/v1/Admin/Account"),
                "{\"email\":\"%s\",\"password\":\"p\",\"diskSize\":0,\"admin\":false}".formatted(email));
        String user = token(email, "p");
        long id = newFile(user, USER_API, "f", rootId(user), "", true);
        upload(user, USER_API, id, "a.txt", "hello").andExpect(refused("Недостаточно места на диске"));
        call(user, get("/api/v1/Storage/Info")).andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 0 MB"));
    }

    @Test
    void uploadsAboveTheMultipartLimitAreRefused() throws Exception {
        String user = user();
        long id = newFile(user, USER_API, "f", rootId(user), "", true);
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(user);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // 1,500,000 bytes sent as a file part named big.bin; getFilename is overridden because the
        // multipart writer only sends a resource as a file part when it has a file name.
        body.add("file", new ByteArrayResource(new byte[1_500_000]) {
            @Override
            public String getFilename() {
                return "big.bin";
            }
        });
        // Goes through the running server so the multipart size limit applies while the body is
        // parsed, and the reply must be 400 with the size-exceeded text.
        ResponseEntity<String> response = rest.exchange("/api/v1/Storage/Upload/" + id, HttpMethod.PUT,
                new HttpEntity<>(body, headers), String.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(response.getBody()).contains("exceeds its maximum permitted size");
    }

    @Test
    void adminStorageWorksOnAnyAccount() throws Exception {
        String user = user();
        String admin = admin();
        long userId = accountId(user);
        long id = newFile(user, USER_API, "f", rootId(user), "pw", false);
        // The admin uploads to a user's record without its password; the second upload replaces
        // the first, so only 1 MB is charged, leaving 99.
        upload(admin, ADMIN_API, id, "old.txt", "old").andExpect(status().isOk());
        upload(admin, ADMIN_API, id, "a.txt", "abc").andExpect(status().isOk());
        call(admin, get("/api/v1/Admin/Storage/Info/" + userId))
                .andExpect(jsonPath("$.freeSpaceMsg").value("Осталось 99 MB"));
        // Admin download needs no password and returns the latest content.
        call(admin, get("/api/v1/Admin/Storage/Download/" + id)).andExpect(content().string("abc"));
        // A plain user can't read storage info through the admin path, even for their own id.
        call(user, get("/api/v1/Admin/Storage/Info/" + userId)).andExpect(status().isForbidden());
    }
}
