/*
 * Gives administrators create, read, edit and delete over any account by id, with every endpoint
 * limited to ROLE_ADMIN through @Secured. Create and edit build an Account from
 * CreateAccountAdminDTO, turning its admin flag into a role string, and pass the disk size to the
 * service separately because the Account constructor has no slot for it. Reads return the short
 * DTO from AccountMapper.
 */
package com.example.demo.controllers;

import com.example.demo.mappers.AccountMapper;
import com.example.demo.models.Account;
import com.example.demo.models.dto.AccountDTO;
import com.example.demo.models.dto.CreateAccountAdminDTO;
import com.example.demo.services.impl.AdminAccountServiceImpl;

import lombok.AllArgsConstructor;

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
@RequestMapping("/api/v1/Admin/Account")
@AllArgsConstructor
public class AdminAccountController {
    private final AdminAccountServiceImpl service;
    private final AccountMapper accountMapper;

    @GetMapping("/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<AccountDTO> getById(@PathVariable Long id) {
        Account account = service.getById(id);
        return ResponseEntity.ok(accountMapper.mapShort(account));
    }

    @PostMapping
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> create(@RequestBody CreateAccountAdminDTO createAccountAdminDTO) {
        // The role comes from the flag: for example admin=true yields "ROLE_ADMIN" and admin=false
        // yields "ROLE_USER".
        Account account = new Account(
                createAccountAdminDTO.getEmail(),
                createAccountAdminDTO.getPassword(),
                createAccountAdminDTO.getAdmin() ? "ROLE_ADMIN" : "ROLE_USER");
        // Unlike self sign-up, the disk size comes from the request and goes to register alongside
        // the account.
        service.register(account, createAccountAdminDTO.getDiskSize());
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> edit(
            @PathVariable Long id,
            @RequestBody CreateAccountAdminDTO createAccountAdminDTO) {
        // Edit builds a fresh Account from the same DTO type, so the account to change is
        // identified only by the path id.
        Account account = new Account(
                createAccountAdminDTO.getEmail(),
                createAccountAdminDTO.getPassword(),
                createAccountAdminDTO.getAdmin() ? "ROLE_ADMIN" : "ROLE_USER");
        service.edit(id, account, createAccountAdminDTO.getDiskSize());
        return ResponseEntity.ok().build();
    }

    @DeleteMapping("/{id}")
    @Secured({"ROLE_ADMIN"})
    public ResponseEntity<Void> delete(@PathVariable Long id) {
        // Responds 200 with an empty body, whereas sign-up responds 201.
        service.delete(id);
        return ResponseEntity.ok().build();
    }

}
