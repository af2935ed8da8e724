/*
 * Spring component that uses the injected ModelMapper to match properties by name: it turns an
 * AuthRequestDTO into a new Account entity and turns an Account into the shorter AccountDTO view.
 */
package com.example.demo.mappers;

import com.example.demo.models.Account;
import com.example.demo.models.dto.AccountDTO;
import com.example.demo.models.dto.AuthRequestDTO;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class AccountMapper {
    private final ModelMapper modelMapper;

    public Account map(AuthRequestDTO authRequestDTO) {
        return modelMapper.map(authRequestDTO, Account.class);
    }

    public AccountDTO mapShort(Account account) {
        return modelMapper.map(account, AccountDTO.class);
    }

    public AccountMapper(final ModelMapper modelMapper) {
        this.modelMapper = modelMapper;
    }
}
