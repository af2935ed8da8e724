/*
 * Gives administrators access to file records in any directory, with every endpoint limited to
 * ROLE_ADMIN. Entities from AdminFileServiceImpl are converted to FileDTO with ModelMapper. Create
 * and update forward the name, directory id, password and shared flag from CreateFileDTO. Unlike
 * the user FileController, reading a file by id here takes no password.
 */
package com.example.demo.controllers;

import com.example.demo.models.File;
import com.example.demo.models.dto.CreateFileDTO;
import com.example.demo.models.dto.FileDTO;
import com.example.demo.services.impl.AdminFileServiceImpl;

import java.util.List;

import lombok.AllArgsConstructor;

import org.modelmapper.ModelMapper;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/Admin/Files")
@AllArgsConstructor
public class AdminFileController {
    private final AdminFileServiceImpl fileService;
    private final ModelMapper modelMapper;

    @GetMapping("/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<FileDTO> getById(@PathVariable Long id){
        File file = fileService.getById(id);
        return ResponseEntity.ok(modelMapper.map(file, FileDTO.class));
    }

    @GetMapping("/GetByDirectory/{dirId}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<List<FileDTO>> getChildren(@PathVariable Long dirId){
        // Each file the service returns for the directory is turned into a FileDTO, so an empty
        // result gives an empty JSON array.
        List<FileDTO> files = fileService.getChildren(dirId)
                .stream().map(f -> modelMapper.map(f, FileDTO.class)).toList();
        return ResponseEntity.ok(files);
    }

    @PostMapping
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> saveFile(@RequestBody CreateFileDTO dto){
        // The four DTO fields are passed by position, so their order must match the service
        // parameters: name, directory id, password, shared.
        fileService.createFile(dto.getName(), dto.getDirectoryId(), dto.getPassword(), dto.getShared());
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> updateFileInfo(@PathVariable Long id, @RequestBody CreateFileDTO dto){
        // The path id picks the file, and the DTO supplies the new name, directory id, password
        // and shared flag in the same order as creation.
        fileService.updateFileInfo(id, dto.getName(), dto.getDirectoryId(), dto.getPassword(), dto.getShared());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> delete(@PathVariable Long id){
        fileService.delete(id);
        return ResponseEntity.ok().build();
    }

}
