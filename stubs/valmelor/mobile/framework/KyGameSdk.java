/*
 * Stand-in for the maker's sign-in service (not rebuilt): nobody is signed in until the host
 * calls Game.signIn. The session lives in YDelegateSdk's "userinfo", and the user is read from it.
 */
package valmelor.mobile.framework;

import com.valmelor.realsdk.YDelegateSdk;
import com.valmelor.realsdk.http.bean.BeanUser;

public class KyGameSdk {

    public static class User {

        private final String userId;

        User( String userId ) {

            this.userId = userId;
        }

        public String getUserId() {

            return userId;
        }
    }

    public static class Game {

        public static User user() {

            BeanUser.DataBean bean = (BeanUser.DataBean) YDelegateSdk.delegate().get( "userinfo" );
            return bean == null ? null : new User( bean.userid );
        }

        public static void signIn( String userId, String sessionId ) {

            BeanUser.DataBean bean = new BeanUser.DataBean();
            bean.userid = userId;
            bean.sessionid = sessionId;
            YDelegateSdk.delegate().put( "userinfo", bean );
        }

        public static void signOut() {

            YDelegateSdk.delegate().remove( "userinfo" );
        }
    }
}
