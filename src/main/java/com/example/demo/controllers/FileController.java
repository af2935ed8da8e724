/*
 * Handles the file records of authenticated users: reading one, listing a directory's files,
 * creating, updating and deleting, each requiring an authenticated caller. Entities from
 * FileServiceImpl are converted to FileDTO with ModelMapper. Writes forward the name, directory
 * id, password and shared flag from CreateFileDTO and reply with an empty 200.
 */
package com.example.demo.controllers;

import com.example.demo.models.File;
import com.example.demo.models.dto.CreateFileDTO;
import com.example.demo.models.dto.FileDTO;
import com.example.demo.services.impl.FileServiceImpl;

import java.util.List;

import lombok.AllArgsConstructor;

import org.modelmapper.ModelMapper;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/Files")
@AllArgsConstructor
public class FileController {
    private final FileServiceImpl fileService;
    private final ModelMapper modelMapper;

    @GetMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<FileDTO> getById(@PathVariable Long id,
                                           @RequestParam String password){
        File file = fileService.getById(id, password);
        return ResponseEntity.ok(modelMapper.map(file, FileDTO.class));
    }

    @GetMapping("/GetByDirectory/{dirId}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<List<FileDTO>> getChildren(@PathVariable Long dirId){
        // Listing a directory's files needs no password, unlike reading a single file by id.
        List<FileDTO> files = fileService.getChildren(dirId)
                .stream().map(f -> modelMapper.map(f, FileDTO.class)).toList();
        return ResponseEntity.ok(files);
    }

    @PostMapping
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> createFile(@RequestBody CreateFileDTO dto){
        // Arguments are passed by position in the order name, directory id, password, shared,
        // which must match the service signature.
        fileService.createFile(dto.getName(), dto.getDirectoryId(), dto.getPassword(), dto.getShared());
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> updateFileInfo(@PathVariable Long id, @RequestBody CreateFileDTO dto){
        // Uses the same field order as creation, with the path id selecting which file is changed.
        fileService.updateFileInfo(id, dto.getName(), dto.getDirectoryId(), dto.getPassword(), dto.getShared());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> delete(@PathVariable Long id){
        fileService.delete(id);
        return ResponseEntity.ok().build();
    }
}
