/*
 * Response body holding one preformatted message about free space, which the constructor requires
 * up front.
 */
package com.example.demo.models.dto;

public class StorageInfoResponseDTO {
    private String freeSpaceMsg;

    public String getFreeSpaceMsg() {
        return freeSpaceMsg;
    }

    public void setFreeSpaceMsg(final String freeSpaceMsg) {
        this.freeSpaceMsg = freeSpaceMsg;
    }

    public StorageInfoResponseDTO(final String freeSpaceMsg) {
        this.freeSpaceMsg = freeSpaceMsg;
    }
}
