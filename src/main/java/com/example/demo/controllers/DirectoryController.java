/*
 * Exposes the directory operations of an authenticated user: root lookup, read by id, listing
 * children, create, update and delete, each requiring an authenticated caller. No request carries
 * a user id, so which user's tree applies is settled inside DirectoryServiceImpl. Results are
 * converted to DirectoryDTO with ModelMapper, and writes reply with an empty 200. The routes
 * mirror the admin directory controller, except that GetRoot takes no user id.
 */
package com.example.demo.controllers;

import com.example.demo.models.Directory;
import com.example.demo.models.dto.CreateDirectoryRequestDTO;
import com.example.demo.models.dto.DirectoryDTO;
import com.example.demo.services.impl.DirectoryServiceImpl;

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
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/Directory")
@AllArgsConstructor
public class DirectoryController {
    private final DirectoryServiceImpl directoryService;
    private final ModelMapper modelMapper;

    @GetMapping("/GetRoot")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<DirectoryDTO> getRoot(){
        // The root is found without any id from the request, so the result depends on the caller
        // context seen by the service.
        Directory directory = directoryService.findRoot();
        return ResponseEntity.ok(modelMapper.map(directory, DirectoryDTO.class));
    }

    @GetMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<DirectoryDTO> getById(@PathVariable Long id){
        Directory directory = directoryService.findById(id);
        return ResponseEntity.ok(modelMapper.map(directory, DirectoryDTO.class));
    }


    @GetMapping("/GetByDirectory/{dirId}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<List<DirectoryDTO>> getChildren(@PathVariable Long dirId){
        // The children are mapped one by one, and an empty result becomes an empty JSON array
        // rather than an error.
        List<DirectoryDTO> dtos = directoryService.findChildren(dirId)
                .stream().map(el -> modelMapper.map(el, DirectoryDTO.class)).toList();
        return ResponseEntity.ok(dtos);
    }

    @PostMapping
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> create(@RequestBody CreateDirectoryRequestDTO requestDTO){
        // The name and parent id go from the body to the service with no checks in this method;
        // any validation belongs to the service.
        directoryService.createDirectory(requestDTO.getName(), requestDTO.getParentId());
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> update(@PathVariable Long id,
                                       @RequestBody CreateDirectoryRequestDTO requestDTO){
        // The path id picks the directory, and the name and parentId are the new values sent to
        // the service.
        directoryService.updateDirectory(id, requestDTO.getName(), requestDTO.getParentId());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<Void> delete(@PathVariable Long id){
        directoryService.deleteDirectory(id);
        return ResponseEntity.ok().build();
    }
}
