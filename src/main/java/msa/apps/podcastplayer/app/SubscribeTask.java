/*
 * Toggles the subscription for one feed URL in the background, then refreshes the fragment's list.
 * The result is true only when the toggle threw no exception, but the refresh runs either way.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.SubscriptionManager;
import msa.apps.podcastplayer.settings.ThreadPoolTask;

class SubscribeTask extends ThreadPoolTask<Void, Void, Boolean> {
        
        public SubscribeTask(RadioCategoryFragment fragment, String url) {
            this.fragment = fragment;
            this.url = url;
        }
        
        final RadioCategoryFragment fragment;
        String url;

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;     
            
            try {                   
                SubscriptionManager.Instance.toggleSubscription(fragment.getActivity(), url);                
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            return result;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            refreshAfterSubscribe(result);
        }
        
        protected void refreshAfterSubscribe(Boolean result) {
            // Outside search the cursor is reloaded so genre filtering applies again; during
            // search the adapter only redraws its current rows.
            if (RadioCategoryFragment.searching == false) {
                fragment.reloadCursor();
            } else
                fragment.adapter.notifyDataSetChanged();
        }
    }
