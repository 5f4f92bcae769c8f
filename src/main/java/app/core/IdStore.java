package app.core;

import java.util.List;

/**
 * A store of identities that StoreUpdater writes changes to.
 */
public interface IdStore<I> {

    void update(I identity);

    void update(List<I> identities);

    void insert(I identity);

    void insert(List<I> identities);

    void delete(I identity);
}
