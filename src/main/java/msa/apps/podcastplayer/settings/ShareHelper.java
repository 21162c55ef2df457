/*
 * Builds plain-text share and email messages and hands them to the system chooser through an
 * ACTION_SEND intent. A single lazily created instance caches the app name, version name and store
 * URL read from the first context given to getInstance. The three share methods differ in which
 * static builder formats the text and which arguments fill its slots. sendEmail uses the full
 * builder without the subject or store URL, then clears the recipient set by setEmail. Each
 * builder skips its null parts.
 */
package msa.apps.podcastplayer.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sydevex.app.R;

import msa.apps.podcastplayer.util.DebugLog;

public class ShareHelper {
    /**
     * These are read once, from the first context. Later contexts passed to getInstance or to the
     * share methods do not change them.
     */
    private final String versionName, appName, marketUrl;
    /**
     * Optional recipient set by setEmail. Every send method reads it, but only sendEmail resets it
     * to null.
     */
    private String email;
    private static ShareHelper instance;

    private ShareHelper(final Context context) {
        // This is null when the package lookup fails.
        versionName = getVersionName(context);
        appName = context.getString(R.string.app_name);
        marketUrl = context.getString(R.string.app_market_url);
        email = null;
    }

    /**
     * Only the context of the first call supplies the cached strings. Later calls return the same
     * object whatever context they pass.
     */
    public static ShareHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }
        return instance;
    }

    /**
     * Returns the shared instance for chaining. The address is the recipient of the next
     * sendEmail only; shares keep the empty recipient.
     */
    public ShareHelper setEmail(final String email) {
        this.email = email;
        // The returned instance is this object, because the only constructor runs inside
        // getInstance, which stores the result.
        return instance;
    }

    /**
     * The text comes from buildMessage with subject, detail and the cached app name.
     */
    public void shareBasic(final Context context, final String shareSubject,
                           final String detail) {
        try {
            final String txt = buildMessage(shareSubject, detail, appName);
            final Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");

            // Without an address an empty string is stored instead of a String array, so no
            // recipient is prefilled. With an address it goes in as a one-element array.
            if (email == null) {
                i.putExtra(android.content.Intent.EXTRA_EMAIL, "");
            } else {
                i.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{email});
            }
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
            i.putExtra(android.content.Intent.EXTRA_TEXT, txt);

            // Fallback chooser title, used when the string resource lookup throws.
            String shareString = "Share...";
            try {
                shareString = context.getString(R.string.share);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // A missing handler is only logged, so the caller sees no error.
                context.startActivity(Intent.createChooser(i, shareString));
            } catch (android.content.ActivityNotFoundException ex) {
                Log.d("SharePlaylistItemHelper",
                        "There are no email clients installed.");
            }
        } catch (Exception ex) {
            // The outer catch also covers message building and intent setup, so any failure is
            // printed and the call returns normally.
            ex.printStackTrace();
        }
    }

    /**
     * The episode title goes into buildMessageWithLimit's link slot, so only the episode title is
     * cut to 100 characters.
     */
    public void shareDetailed(final Context context,
                              final String shareSubject, final String podcastTitle,
                              final String episodeTitle) {
        try {
            final String txt = buildMessageWithLimit(shareSubject, podcastTitle,
                    episodeTitle, appName);
            final Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");

            if (email == null) {
                i.putExtra(android.content.Intent.EXTRA_EMAIL, "");
            } else {
                i.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{email});
            }
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
            i.putExtra(android.content.Intent.EXTRA_TEXT, txt);

            String shareString = "Share...";
            try {
                shareString = context.getString(R.string.share);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                context.startActivity(Intent.createChooser(i, shareString));
            } catch (android.content.ActivityNotFoundException ex) {
                Log.d("SharePlaylistItemHelper",
                        "There are no email clients installed.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The arguments map in order onto buildFullMessage's podcast, episode, summary and pubDate
     * slots. As a result, link fills the summary slot and is printed right after the subject, and
     * description is cut to 200 characters.
     */
    public void shareFull(final Context context, final String shareSubject,
                          final String title, final String description, final String link,
                          final String pubDate) {
        try {
            final String txt = buildFullMessage(shareSubject, title, description,
                    link, pubDate, appName, versionName, marketUrl);
            final Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");

            if (email == null) {
                i.putExtra(android.content.Intent.EXTRA_EMAIL, "");
            } else {
                i.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{email});
            }
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
            i.putExtra(android.content.Intent.EXTRA_TEXT, txt);

            String shareString = "Share...";
            try {
                shareString = context.getString(R.string.share);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                context.startActivity(Intent.createChooser(i, shareString));
            } catch (android.content.ActivityNotFoundException ex) {
                Log.d("SharePlaylistItemHelper",
                        "There are no email clients installed.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same body as shareFull, but subject and store URL are passed as null, so neither
     * appears. emailSubject goes only into EXTRA_SUBJECT.
     */
    public void sendEmail(final Context context, final String emailSubject,
                          final String title, final String description,
                          final String link, final String pubDate) {
        try {
            final String txt = buildFullMessage(null, title, description, link,
                    pubDate, appName, versionName, null);
            final Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");

            if (email == null) {
                i.putExtra(android.content.Intent.EXTRA_EMAIL, "");
            } else {
                i.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{email});
            }
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
            i.putExtra(android.content.Intent.EXTRA_TEXT, txt);
            // Clearing here, after the extras are filled and before the chooser starts, makes the
            // address apply to this one email even if starting fails. An exception thrown before
            // this line leaves the address set.
            email = null;
            // Fixed chooser title; unlike the share methods, it is not read from resources.
            String shareString = "Send email...";
            try {
                context.startActivity(Intent.createChooser(i, shareString));
            } catch (android.content.ActivityNotFoundException ex) {
                DebugLog.debug("There are no email clients installed.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the package is not found, and buildFullMessage then drops its sent-from
     * line.
     */
    public static String getVersionName(final Context context) {
        String ver = null;
        try {
            ver = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Each non-null part is followed by ". ". For example, ("New", "Ep 5", "App") gives "New. Ep
     * 5. Sent from App. ", and all nulls give an empty string.
     */
    public static String buildMessage(final String head, final String txt, final String appName) {
        final StringBuilder sb = new StringBuilder();
        if (head != null) {
            sb.append(head);
            sb.append(". ");
        }
        if (txt != null) {
            sb.append(txt);
            sb.append(". ");
        }
        if (appName != null) {
            sb.append("Sent from ").append(appName).append(". ");
        }
        return sb.toString();
    }

    public static String buildMessageWithLimit(final String subject,
                                               final String txt, final String link, final String marketName) {
        final StringBuilder sb = new StringBuilder();
        if (subject != null) {
            sb.append(subject);
            sb.append(". ");
        }
        if (txt != null) {
            sb.append(txt);
            sb.append(". ");
        }

        if (link != null) {
            // Example: a 150-character link becomes its first 100 characters plus "..." and then
            // ". ". A link of exactly 100 characters is kept whole.
            if (link.length() > 100) {
                sb.append(link.substring(0, 100));
                sb.append("...");
            } else {
                sb.append(link);
            }
            sb.append(". ");
        }
        if (marketName != null) {
            sb.append("Sent from ").append(marketName);
            sb.append(". ");
        }
        return sb.toString();

    }

    /**
     * Parts are printed as subject, summary, podcast, episode and then the subscribe line, which
     * is not the parameter order. Podcast and episode are each followed by a blank line.
     */
    public static String buildFullMessage(final String subject, final String podcast,
                                          final String episode, final String summary, final String pubDate,
                                          final String marketName, final String versionName, final String marketUrl) {
        final StringBuilder sb = new StringBuilder();
        if (subject != null) {
            sb.append(subject);
            sb.append("\n");
        }
        if (summary != null) {
            sb.append(summary);
            sb.append("\n");
        }
        if (podcast != null) {
            sb.append(podcast);
            sb.append("\n");
            sb.append("\n");
        }
        if (episode != null) {
            // An episode text over 200 characters is cut to 200 and marked with "...".
            if (episode.length() > 200) {
                sb.append(episode.substring(0, 200));
                sb.append("...");
            } else {
                sb.append(episode);
            }
            sb.append("\n");
            sb.append("\n");
        }
        if (pubDate != null) {
            sb.append("Subscribe the podcast ").append(pubDate);
        }

        // The separator is always added, so all-null input still yields two newlines, "----" and a
        // newline.
        sb.append("\n");
        sb.append("\n");
        sb.append("----");
        sb.append("\n");
        // The sent-from line needs both name and version, so a null version from getVersionName
        // drops the whole line.
        if (marketName != null && versionName != null) {
            sb.append("Sent from ").append(marketName);
            sb.append(" ");
            sb.append(versionName);
            sb.append("\n");
        }
        // sendEmail passes null here, so emails carry no store URL.
        if (marketUrl != null) {
            sb.append(marketUrl);
        }
        return sb.toString();

    }

}
