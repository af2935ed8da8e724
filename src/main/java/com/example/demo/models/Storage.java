/*
 * JPA entity for one account's storage: a free-space counter plus the directories it contains.
 * Directories load eagerly with the storage and are deleted along with it, and the owner is a
 * one-to-one link to Account.
 */
package com.example.demo.models;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.util.List;

@Entity
public class Storage {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Nothing in this class updates the counter; callers must adjust it when files change.
     */
    private Long freeSpaceInMB;

    /**
     * This is the inverse side: Directory's storage field owns the foreign key, so editing only
     * this list is not persisted.
     */
    @OneToMany(mappedBy = "storage", fetch = FetchType.EAGER, cascade = CascadeType.REMOVE)
    private List<Directory> directories;

    @OneToOne
    private Account owner;

    public Long getId() {
        return id;
    }

    public Long getFreeSpaceInMB() {
        return freeSpaceInMB;
    }

    public List<Directory> getDirectories() {
        return directories;
    }

    public Account getOwner() {
        return owner;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setFreeSpaceInMB(final Long freeSpaceInMB) {
        this.freeSpaceInMB = freeSpaceInMB;
    }

    public void setDirectories(final List<Directory> directories) {
        this.directories = directories;
    }

    public void setOwner(final Account owner) {
        this.owner = owner;
    }
}
