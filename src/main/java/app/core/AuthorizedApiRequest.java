/*
 * Adds authorisation and connection handling to ApiRequest. Each request holds a
 * ConnectionManager, which defaults to ConnectionManager.getDefault(). prepareRequest passes that
 * manager the connection together with the subclass auth level, a timeout and the retry and
 * streaming flags. enqueue submits the request to the manager's details object.
 */
package app.core;

import java.util.logging.Level;

public abstract class AuthorizedApiRequest extends ApiRequest
{
    protected ConnectionManager connector;

    public AuthorizedApiRequest(int requestType, ConnectionManager connector)
    {
        super(requestType);

        this.connector = connector;
    }

    public AuthorizedApiRequest(int requestType)
    {
        this(requestType, ConnectionManager.getDefault());
    }

    @Override
    protected boolean isSecure () {
        return connector.getHost().equals("api.service.example");
    }

    @Override
    protected void prepareRequest(Downloader clnt) throws Exception
    {
        if(shouldLogAuthLevel()) {
            String levelName;
            // Levels 1, 2 and 4 have names. Any other value, such as the 6 used by the A/B and
            // exit-log requests, is logged as a combined level.
            switch (getAuthLevel())
            {
                case 1:
                    levelName = "none";
                    break;
                case 2:
                    levelName = "application";
                    break;
                case 4:
                    levelName = "user";
                    break;
                default:
                    levelName = "combined authorisation level: " + getAuthLevel();
            }
            AppLogger.getInstance().log(Level.INFO, MessageDescriptions.getWhatDescription(getRequestType()) + " Authorisation Level: " + levelName);
        }

        // hasShortTimeout chooses 11, otherwise 72. No subclass in this package overrides it, so
        // each of them sends 72.
        int timeout = hasShortTimeout() ? 11 : 72;
        connector.send(clnt, getAuthLevel(), timeout, shouldRetry(), isStreamed());
    }

    public boolean hasShortTimeout() {
        return false;
    }

    protected abstract int getAuthLevel();

    @Override
    public void enqueue() {
        connector.getDetails().submit(this);
    }

    public boolean shouldLogAuthLevel() {
        return true;
    }

}
