package com.zalrofen.moninter.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the SQLiteOpenHelper subclass that keeps the local schema current across database
 * versions.
 */
public class SQLUtils implements SQLTables {

    /*
     * Creates the tables and indexes, upgrades older database versions by adding missing
     * columns, and checks whether a table exists.
     */
    private class SQLHelper extends SQLiteOpenHelper
    {
        /**
         * Every statement uses "if not exists", so an existing table keeps its old column set
         * unchanged. onUpgrade's column checks depend on that. shopping_list, PDV, contributeur
         * and partage are not created here.
         */
        private void createTablesForUpgrade(SQLiteDatabase db)
        {

            // userId is the only NOT NULL column, so inserting a client without it fails.
            // AUTOINCREMENT keeps ids from being reused after deletes.
            String createQuery = "create table if not exists Client (_id INTEGER PRIMARY KEY AUTOINCREMENT, lastname TEXT, firstname TEXT, dateofbirth TEXT, numfid TEXT, fidPdv TEXT,pdvPref TEXT,pdvDrive TEXT,userId TEXT NOT NULL,email TEXT,isActivating INTEGER,optimEmail INTEGER,optimPartners INTEGER,optimMail INTEGER,optimLandLine INTEGER,optimMobileLine INTEGER,cellPhone TEXT,landLine TEXT,adress1 TEXT,adress2 TEXT,adress3 TEXT,adress4 TEXT,zipCode TEXT,town TEXT,country TEXT,emailExt TEXT,statutCarteDemat TEXT,requalif TEXT,statutRequalifCU2 TEXT,RequalifCU2Error TEXT,civility INTEGER)";

            db.execSQL(createQuery);

            // SQLite ignores the (12) and (1) lengths. These columns only get NUMERIC affinity, so
            // values are not limited to 12 digits or 1 digit.
            createQuery = "create table if not exists categorie (_id NUMERIC(12) PRIMARY KEY, libelle TEXT NOT NULL, id_niveau NUMERIC(1), libelle_niveau TEXT, id_parent NUMERIC(12), ponderation INTEGER, imageUrl TEXT)";

            db.execSQL(createQuery);

            // The cascade from categorie to segment is enforced only while foreign_keys is on, as
            // set in onOpen.
            createQuery = "create table if not exists segment (_id INTEGER PRIMARY KEY, libelle TEXT NOT NULL, id_categorie INTEGER REFERENCES categorie(_id) ON DELETE CASCADE, mots_cles TEXT, top_selection NUMERIC(1), shelf_id INTEGER, searchLibelle TEXT NOT NULL, image TEXT, typeProduit INTEGER, ponderation INTEGER)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists image_categorie (_id NUMERIC(12) PRIMARY KEY, libelle TEXT, type_image NUMERIC(1), id_category NUMERIC(12) REFERENCES categorie(_id) ON DELETE CASCADE)";
            db.execSQL(createQuery);

            // Only INTEGER PRIMARY KEY aliases the rowid. This NUMERIC key is therefore never
            // filled in automatically, and every insert has to supply _id.
            createQuery = "create table if not exists liste (_id NUMERIC PRIMARY KEY, libelle TEXT, id_client NUMERIC, date_creation TIMESTAMP, ponderation TEXT)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists liste_segment (_id NUMERIC PRIMARY KEY, id_liste NUMERIC, id_segment NUMERIC(12), id_category NUMERIC(12), quantite NUMERIC(4), statut NUMERIC(1))";

            db.execSQL(createQuery);

            createQuery = "create table if not exists fidCard (_id INTEGER PRIMARY KEY AUTOINCREMENT, num TEXT, solde INTEGER, dateSolde TEXT, soldeRaz INTEGER, dateRaz TEXT, dateFinRaz TEXT, pdv TEXT, statut TEXT, nbVisitesPourBonus TEXT, nbVisitesEnCours TEXT, flagRaz TEXT, nbVisitesPrecedent TEXT, bonusObtenuPrecedent TEXT, tauxBonusPrecedent TEXT, tauxBonusEnCours TEXT, bonusEnCours TEXT, dateSoldeRaz TEXT)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists SERVICE (ID INTEGER PRIMARY KEY, CODE TEXT,LIBELLE TEXT,DESCRIPTION TEXT,URL TEXT,ORDRE_AFFICHAGE INTEGER,ID_IMAGE INTEGER)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists catalog (catalogid INTEGER PRIMARY KEY, name TEXT,zero_couv TEXT,cataloglink TEXT,typeid INTEGER,start_date TEXT,end_date TEXT,validity_start_date TEXT,validity_end_date TEXT,first_page TEXT,total_pages INTEGER,last_modified INTEGER,shops TEXT,sections TEXT,pages TEXT)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists zoom (id INTEGER PRIMARY KEY, x INTEGER,y INTEGER,height INTEGER,width INTEGER,zoom_order INTEGER,info TEXT,meca_text_unit TEXT,meca_text_promo TEXT,price INTEGER,price_crossed INTEGER,meca TEXT,meca_x INTEGER,meca_y INTEGER,meca_cash INTEGER,meca_percent INTEGER,meca_result TEXT,main_image TEXT,validity_start_date TEXT,validity_end_date TEXT)";

            db.execSQL(createQuery);

            createQuery = "create table if not exists catalogArticle (_id INTEGER PRIMARY KEY, catalog_id INTEGER,public_id INTEGER,page_id INTEGER,name TEXT,mark TEXT,slug TEXT,price NUMERIC,price_crossed NUMERIC,meca TEXT,meca_x INTEGER,meca_y INTEGER,meca_cash NUMERIC,meca_percent INTEGER,meca_text_unit TEXT,meca_text_promo TEXT,description TEXT,description2 TEXT,description3 TEXT,mentions TEXT,age INTEGER,sex INTEGER,type INTEGER,country TEXT,licence TEXT,green_tax NUMERIC,media INTEGER,link_info_online TEXT,link_video_youtube TEXT,ean_classic TEXT,ean_promo TEXT,code_mrm TEXT,cug TEXT,article_star TEXT,article_delete TEXT,article_images TEXT,final_price INTEGER,meca_result TEXT,validity_start_date TEXT,validity_end_date TEXT,zones TEXT)";


            db.execSQL(createQuery);

            createQuery = "create table if not exists HomeImage (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, start_date TEXT, end_date TEXT, medium TEXT,high TEXT,xhigh TEXT,xxhigh TEXT)";

            db.execSQL(createQuery);

        }

        /**
         * These are plain CREATE INDEX statements, so each one throws if an index of the same name
         * already exists. Every table they name, including PDV, contributeur and partage, must
         * already exist before this runs.
         */
        private void createIndexes(SQLiteDatabase db)
        {
            String query = "CREATE INDEX user_id ON Client (userId)";
            db.execSQL(query);

            query = "CREATE INDEX article_id_categorie ON segment (id_categorie)";
            db.execSQL(query);

            query = "CREATE INDEX article_libelle ON segment (libelle)";
            db.execSQL(query);

            query = "CREATE INDEX article_mots_cles ON segment (mots_cles)";
            db.execSQL(query);

            query = "CREATE INDEX article_ponderation ON segment (ponderation)";
            db.execSQL(query);

            query = "CREATE INDEX image_id_categorie ON image_categorie (id_category)";
            db.execSQL(query);

            query = "CREATE INDEX vil_value ON PDV (VIL)";
            db.execSQL(query);

            query = "CREATE INDEX cp_value ON PDV (CP)";
            db.execSQL(query);

            query = "CREATE INDEX user_num_fid_value ON Client (numfid)";
            db.execSQL(query);

            query = "CREATE INDEX fid_card_num_value ON fidCard (num)";
            db.execSQL(query);

            query = "CREATE INDEX contributor_id ON contributeur (id_contributor)";
            db.execSQL(query);

            query = "CREATE INDEX shared_list_id ON partage (id)";
            db.execSQL(query);

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // SQLite keeps foreign key enforcement off by default and resets it on each
            // connection, so it is switched on at every open. Without it, the ON DELETE CASCADE
            // clauses on segment and image_categorie have no effect.
            super.onOpen(db);
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=ON;");
            }
        }

        /**
         * newVersion is never read. The set of steps applied depends only on oldVersion.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // For versions below 3, the tables are created first. A Client table that did not
            // exist is then built with every current column, and the checks below find nothing to
            // add. A Client table that already existed keeps its old columns, and only those
            // checks fill in what it lacks.
            if(oldVersion < 3)
            {


                createTablesForUpgrade(db);

                if(!isColumnInTableExist(db, "Client", "userId"))
                {
                    // The column is added without the NOT NULL that the create statement has,
                    // because SQLite can only add a NOT NULL column when it has a non-null
                    // default. Rows that existed before the upgrade receive the default value.
                    String query = "ALTER TABLE Client ADD COLUMN userId TEXT DEFAULT local_user";
                    db.execSQL(query);

                    // The user_id index is created together with the column so that lookups by
                    // userId stay indexed on upgraded databases.
                    query = "CREATE INDEX user_id ON Client (userId)";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "email"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN email TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "isActivating"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN isActivating INTEGER DEFAULT 0";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "civility"))
                {
                    // Rows that existed before the upgrade read -1 here, while rows inserted later
                    // without a civility also get -1.
                    String query = "ALTER TABLE Client ADD COLUMN civility INTEGER DEFAULT -1";
                    db.execSQL(query);


                }

                if(!isColumnInTableExist(db, "Client", "optimEmail"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimEmail INTEGER DEFAULT 0";
                    db.execSQL(query);


                }

                if(!isColumnInTableExist(db, "Client", "optimPartners"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimPartners INTEGER DEFAULT 0";
                    db.execSQL(query);
                }



                // shopping_list is not among the tables created above, so these checks run against
                // whatever table of that name is already present.
                if(!isColumnInTableExist(db, "shopping_list", "api_id"))
                {
                    String query = "ALTER TABLE shopping_list ADD COLUMN api_id NUMERIC";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "apiArticleIds"))
                {
                    // Existing rows get an empty string rather than NULL, so readers see '' for
                    // lists that predate the column.
                    String query = "ALTER TABLE shopping_list ADD COLUMN apiArticleIds TEXT DEFAULT ''";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "statut"))
                {
                    String query = "ALTER TABLE shopping_list ADD COLUMN statut NUMERIC DEFAULT 0";
                    db.execSQL(query);
                }


                //Clear the saved fidelity cards
                db.delete("fidCard", "1", new String[0]);
            }


            // Every block from here on fires only when oldVersion equals its number exactly; only
            // the first block uses "< 3". So an upgrade from 3 runs this block and none of the
            // later ones. Any column that every older version needs must be added in each of these
            // branches, which is why blocks 3, 4 and 5 repeat the same statements.
            if(oldVersion == 3)
            {
                if(!isColumnInTableExist(db, "segment", "image"))
                {
                    String query = "ALTER TABLE segment ADD COLUMN image TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "segment", "typeProduit"))
                {
                    String query = "ALTER TABLE segment ADD COLUMN typeProduit INTEGER";
                    db.execSQL(query);
                }

                // "if not exists" lets this statement run harmlessly even when the table is
                // already present.
                String query = "create table if not exists contributeur (id_contributor NUMERIC PRIMARY KEY, firstname TEXT, email TEXT, actif INTEGER, islocal INTEGER, supprimer INTEGER)";

                db.execSQL(query);

                if(!isColumnInTableExist(db, "shopping_list", "from_contributor"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN from_contributor INTEGER";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "contributor_number"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_number NUMERIC";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "contributor_email"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_email TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "owner_name"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_name TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "owner_first_name"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_first_name TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "owner_email"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_email TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "contributor_list_code"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_list_code TEXT";
                    db.execSQL(query);
                }


                query = "create table if not exists partage (id INTEGER PRIMARY KEY AUTOINCREMENT, id_list NUMERIC, statut INTEGER, id_contributor NUMERIC)";

                db.execSQL(query);


                if(!isColumnInTableExist(db, "Client", "pdvDrive"))
                {
                    query = "ALTER TABLE Client ADD COLUMN pdvDrive TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "dateofbirth"))
                {
                    query = "ALTER TABLE Client ADD COLUMN dateofbirth TEXT";
                    db.execSQL(query);
                }
            }

            // This is the same sequence as the version 3 block minus the segment columns, so a
            // database at version 4 gets the contributor and sharing schema as well.
            if(oldVersion == 4)
            {

                String query = "create table if not exists contributeur (id_contributor NUMERIC PRIMARY KEY, firstname TEXT, email TEXT, actif INTEGER, islocal INTEGER, supprimer INTEGER)";

                db.execSQL(query);



                if(!isColumnInTableExist(db, "shopping_list", "from_contributor"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN from_contributor INTEGER";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "contributor_number"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_number NUMERIC";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "contributor_email"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_email TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "shopping_list", "owner_name"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_name TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "owner_first_name"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_first_name TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "owner_email"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN owner_email TEXT";
                    db.execSQL(query);
                }


                if(!isColumnInTableExist(db, "shopping_list", "contributor_list_code"))
                {
                    query = "ALTER TABLE shopping_list ADD COLUMN contributor_list_code TEXT";
                    db.execSQL(query);
                }


                query = "create table if not exists partage (id INTEGER PRIMARY KEY AUTOINCREMENT, id_list NUMERIC, statut INTEGER, id_contributor NUMERIC)";

                db.execSQL(query);


                if(!isColumnInTableExist(db, "Client", "pdvDrive"))
                {
                    query = "ALTER TABLE Client ADD COLUMN pdvDrive TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "dateofbirth"))
                {
                    query = "ALTER TABLE Client ADD COLUMN dateofbirth TEXT";
                    db.execSQL(query);
                }
            }


            // A version 5 database only needs the two Client columns that versions 3 and 4 also
            // add.
            if(oldVersion == 5)
            {
                if(!isColumnInTableExist(db, "Client", "pdvDrive"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN pdvDrive TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "dateofbirth"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN dateofbirth TEXT";
                    db.execSQL(query);
                }
            }

            // The fidCard columns added here are stored as TEXT, the same type the create
            // statement gives them.
            if(oldVersion == 6)
            {
                if(!isColumnInTableExist(db, "fidCard", "nbVisitesPourBonus"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN nbVisitesPourBonus TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "nbVisitesEnCours"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN nbVisitesEnCours TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "statut"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN statut TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "flagRaz"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN flagRaz TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "nbVisitesPrecedent"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN nbVisitesPrecedent TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "bonusObtenuPrecedent"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN bonusObtenuPrecedent TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "tauxBonusPrecedent"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN tauxBonusPrecedent TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "tauxBonusEnCours"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN tauxBonusEnCours TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "bonusEnCours"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN bonusEnCours TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "fidCard", "dateSoldeRaz"))
                {
                    String query = "ALTER TABLE fidCard ADD COLUMN dateSoldeRaz TEXT";
                    db.execSQL(query);
                }


                // The three optim columns are added as TEXT here, while the create statement
                // declares them INTEGER. Upgraded and freshly created databases therefore differ
                // in declared type.
                if(!isColumnInTableExist(db, "Client", "optimMail"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimMail TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "optimLandLine"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimLandLine TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "optimMobileLine"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN optimMobileLine TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "cellPhone"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN cellPhone TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "landLine"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN landLine TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "adress1"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN adress1 TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "adress2"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN adress2 TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "adress3"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN adress3 TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "adress4"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN adress4 TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "zipCode"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN zipCode TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "town"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN town TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "country"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN country TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "emailExt"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN emailExt TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "statutCarteDemat"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN statutCarteDemat TEXT";
                    db.execSQL(query);
                }
                if(!isColumnInTableExist(db, "Client", "requalif"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN requalif TEXT";
                    db.execSQL(query);
                }

            }
            //Other changes for version 7
            if(oldVersion == 7)
            {
                if(!isColumnInTableExist(db, "Client", "statutRequalifCU2"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN statutRequalifCU2 TEXT";
                    db.execSQL(query);
                }

                if(!isColumnInTableExist(db, "Client", "RequalifCU2Error"))
                {
                    String query = "ALTER TABLE Client ADD COLUMN RequalifCU2Error TEXT";
                    db.execSQL(query);
                }
            }
        }

        // A query on a missing table or column throws
        private boolean isColumnInTableExist(SQLiteDatabase db, String tableName, String columnName)
        {
            try {
                // Building the cursor compiles the SELECT, and SQLite rejects an unknown table or
                // column at that point, before any row is read.
                db.query(tableName, new String[]{columnName}, null, null, null, null, null);
            }catch(Exception e){
                return false;
            }

            return true;

        }

        @Override
        public void close() {
            super.close();

        }



        /**
         * Returns true only when the query built for tableName yields at least one row. The cursor
         * is closed on both branches.
         */
        public boolean ifTableExists(SQLiteDatabase db, String tableName)
        {
            String query = getQuery(new String[]{tableName}, null, null);
            Cursor cursor = db.rawQuery(query, null);
            // An empty cursor counts as "table absent".
            if(cursor != null && cursor.getCount() > 0)
            {
                cursor.close();
                return true;
            }else {
                cursor.close();
                return false;
            }
        }
    }

}
