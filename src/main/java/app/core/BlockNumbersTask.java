package app.core;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server to block texts from each of the given phone numbers, all in one batch (request
 * type 1004). TFService handles the batch result and posts event 2155 when it is done.
 */
public class BlockNumbersTask extends AsyncTask<Void, Void, Void> {

    private final List<String> numbers;

    public BlockNumbersTask(ArrayList<String> numbers) {
        this.numbers = numbers;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final List<RestApiRequest> requests = new ArrayList<>(numbers.size());
        for (String number : numbers) {
            requests.add(new BlockTextRequest(number, "phone"));
        }
        new BatchRequest(requests, 1004).enqueue();
        return null;
    }
}
