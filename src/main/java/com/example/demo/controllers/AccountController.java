/*
 * Serves a user's own account actions: reading the current account, sign-up, sign-in that returns
 * a JWT, and password change. Sign-up turns the request DTO into an Account through AccountMapper.
 * Sign-in first checks the credentials with the AuthenticationManager and only then asks JwtUtil
 * for a token for the given email.
 */
package com.example.demo.controllers;

import com.example.demo.exception.ApiException;
import com.example.demo.mappers.AccountMapper;
import com.example.demo.models.Account;
import com.example.demo.models.dto.AccountDTO;
import com.example.demo.models.dto.AuthRequestDTO;
import com.example.demo.models.dto.UpdateAccountDTO;
import com.example.demo.security.jwt.JwtUtil;
import com.example.demo.services.impl.AccountServiceImpl;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/Account")
@AllArgsConstructor
public class AccountController {
    private final AccountServiceImpl accountsService;
    private final AuthenticationManager authenticationManager;
    private final AccountMapper mapper;
    private final JwtUtil jwtUtil;

    @GetMapping("/Me")
    @PreAuthorize("isAuthenticated()")
    public ResponseEntity<AccountDTO> me(){
        Account account = accountsService.getAuthenticated();
        return ResponseEntity.ok(mapper.mapShort(account));
    }

    @PostMapping("/SignUp")
    public ResponseEntity<Void> signUp(@RequestBody AuthRequestDTO request){
        Account account = mapper.map(request);
        // Self-registration always gets the plain user role; accounts with the admin role are
        // created through the admin account endpoint.
        account.setRole("ROLE_USER");
        accountsService.register(account);
        // Answers 201 Created with an empty body.
        return new ResponseEntity<>(null, HttpStatus.CREATED);
    }

    @PostMapping("/SignIn")
    public ResponseEntity<String> signIn(@RequestBody AuthRequestDTO request){
        UsernamePasswordAuthenticationToken authenticationToken =
                new UsernamePasswordAuthenticationToken(request.getEmail(), request.getPassword());
        try{
            // The returned Authentication is discarded; finishing without an exception is what
            // lets the flow continue to token generation.
            authenticationManager.authenticate(authenticationToken);
        } catch (BadCredentialsException e){
            // Only BadCredentialsException becomes an ApiException with a wrong login or password
            // message; other authentication exceptions propagate unchanged.
            throw new ApiException("Неправильные логин или пароль");
        }
        // The token is built from the email in the request, the same value just authenticated, and
        // is returned as the raw response body.
        String token = jwtUtil.generateToken(request.getEmail());
        return new ResponseEntity<>(token, HttpStatus.OK);
    }

    @PutMapping("/Update")
    public ResponseEntity<Void> update(@RequestBody UpdateAccountDTO request){
        // No account id is passed, so the account whose password changes is chosen inside the
        // service.
        accountsService.updatePassword(request.getPassword());
        return ResponseEntity.ok().build();
    }
}
