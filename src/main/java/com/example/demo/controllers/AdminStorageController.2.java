package com.example.demo.controllers;

import com.example.demo.models.Storage;
import com.example.demo.models.dto.StorageInfoResponseDTO;
import com.example.demo.services.impl.AdminFileServiceImpl;
import com.example.demo.services.impl.AdminStorageServiceImpl;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Admin access to file contents and to per-user free space.
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/Admin/Storage")
@AllArgsConstructor
public class AdminStorageController {
    private final AdminFileServiceImpl fileService;
    private final AdminStorageServiceImpl adminStorageService;

    @GetMapping("/Info/{userId}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<StorageInfoResponseDTO> getInfo(@PathVariable Long userId){
        // Storage is looked up by userId, not by a storage id.
        Storage storage = adminStorageService.findById(userId);
        // Builds a readable message; for example, 512 free MB gives "Осталось 512 MB".
        String msg = "Осталось " + storage.getFreeSpaceInMB() + " MB";
        return ResponseEntity.ok(new StorageInfoResponseDTO(msg));
    }

    @GetMapping("/Download/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Resource> downloadFile(@PathVariable Long id, HttpServletRequest request){
        Resource resource = fileService.loadById(id);
        String contentType = null;
        try{
            // getFile() throws IOException when the resource is not on the file system; the type
            // then falls back below.
            contentType = request.getServletContext().getMimeType(resource.getFile().getAbsolutePath());
        } catch (IOException ex){
            log.info("Could not determine file type.");
        }
        // Unknown extensions also yield null, so both cases are served as a generic binary
        // download.
        if(contentType == null)
            contentType = "application/octet-stream";
        // "attachment" makes browsers save the file instead of displaying it, and the resource's
        // file name is reused as the download name.
        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(contentType))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + resource.getFilename() + "\"")
                .body(resource);
    }

    /**
     * Multipart upload for the existing file record id; with no name given, the part must be
     * called "file".
     */
    @PutMapping(value = "/Upload/{id}", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> saveFile(@PathVariable Long id, @RequestPart MultipartFile file) {
        fileService.saveFile(id, file);
        return ResponseEntity.ok().build();
    }
}
