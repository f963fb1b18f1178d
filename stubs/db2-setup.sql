-- Stand-in for what a DB2 database has for the SQL the program sends through the DB2 driver
-- stand-in (stubs/java/COM/ibm/db2/jdbc/app/DB2Driver.java): the catalog view syscat.tables
-- (tabschema, tabname, card) read for sampling, and the function rand() used in the sample
-- predicate. Run once in each PostgreSQL database the program connects to, as its owner:
--   psql -d <database> -f stubs/db2-setup.sql
-- Three-part names <database>.<schema>.<table> need nothing: PostgreSQL takes them for the
-- database connected to.

CREATE SCHEMA IF NOT EXISTS syscat;
GRANT USAGE ON SCHEMA syscat TO PUBLIC;

-- card: the row count of a table (DB2 keeps it as a statistic; here it is counted), -1 for views
CREATE OR REPLACE FUNCTION syscat.card(tabschema text, tabname text) RETURNS bigint
LANGUAGE plpgsql STABLE AS $$
DECLARE
  n bigint;
BEGIN
  EXECUTE format('SELECT count(*) FROM %I.%I', tabschema, tabname) INTO n;
  RETURN n;
END
$$;

CREATE OR REPLACE VIEW syscat.tables AS
  SELECT n.nspname::varchar AS tabschema, c.relname::varchar AS tabname,
         CASE WHEN c.relkind IN ('r', 'p') THEN syscat.card(n.nspname, c.relname)
              ELSE -1 END AS card
  FROM pg_class c JOIN pg_namespace n ON n.oid = c.relnamespace
  WHERE c.relkind IN ('r', 'p', 'v', 'm', 'f');
GRANT SELECT ON syscat.tables TO PUBLIC;

-- rand(): a random number between 0 and 1, as DB2's
CREATE OR REPLACE FUNCTION public.rand() RETURNS double precision
LANGUAGE sql VOLATILE AS 'SELECT random()';
