/*
 * Declares one query that returns bucket summary rows as observable LiveData.
 */
package app.gallery;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface BucketDao {
    LiveData<List<BucketRow>> observeBuckets();
}
