/*
 * Lets administrators read and manage the directories of any user, with every endpoint limited to
 * ROLE_ADMIN. Reads fetch Directory entities from AdminDirectoryServiceImpl and convert them to
 * DirectoryDTO with ModelMapper. Writes pass the name and parent id from CreateDirectoryRequestDTO
 * straight to the service and return an empty 200. Unlike the user-facing directory controller,
 * the root lookup takes an explicit user id.
 */
package com.example.demo.controllers;

import com.example.demo.models.Directory;
import com.example.demo.models.dto.CreateDirectoryRequestDTO;
import com.example.demo.models.dto.DirectoryDTO;
import com.example.demo.services.impl.AdminDirectoryServiceImpl;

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
@RequestMapping("/api/v1/Admin/Directory")
@AllArgsConstructor
public class AdminDirectoryController {
    private final AdminDirectoryServiceImpl directoryService;
    private final ModelMapper modelMapper;

    @GetMapping("/GetRoot/{userId}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<DirectoryDTO> getRoot(@PathVariable Long userId){
        // The user id from the path selects whose root directory is returned.
        Directory directory = directoryService.findRoot(userId);
        return ResponseEntity.ok(modelMapper.map(directory, DirectoryDTO.class));
    }

    @GetMapping("/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<DirectoryDTO> getDirectoryById(@PathVariable Long id){
        Directory directory = directoryService.findDirectoryById(id);
        return ResponseEntity.ok(modelMapper.map(directory, DirectoryDTO.class));
    }

    @GetMapping("/GetByDirectory/{dirId}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<List<DirectoryDTO>> getChildren(@PathVariable Long dirId){
        // Each directory the service returns is mapped on its own, so an empty result gives an
        // empty JSON array.
        List<DirectoryDTO> dtos = directoryService.findChildren(dirId)
                .stream().map(d -> modelMapper.map(d, DirectoryDTO.class)).toList();
        return ResponseEntity.ok(dtos);
    }

    @PostMapping
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> create(@RequestBody CreateDirectoryRequestDTO requestDTO){
        // The parent id from the body decides where in the tree the new directory is placed.
        directoryService.createDirectory(requestDTO.getName(), requestDTO.getParentId());
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> update(@PathVariable Long id,
                                       @RequestBody CreateDirectoryRequestDTO requestDTO){
        // The same request type serves update, so both the name and the parent id from the body
        // are passed to the service along with the path id.
        directoryService.updateDirectory(id, requestDTO.getName(), requestDTO.getParentId());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> delete(@PathVariable Long id){
        // Deletion goes by id only, and what happens to the directory's contents is decided by the
        // service.
        directoryService.deleteDirectory(id);
        return ResponseEntity.ok().build();
    }
}
